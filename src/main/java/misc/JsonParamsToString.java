package misc;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamsToString {

    /*
    * builds a query string of "&key=value" pairs from the JSON object, skipping empty values;
    * callers replace the first "&" with "?"
    */
    public static String convertToString( JSONObject jsonObject) {
        // Values are appended without URL encoding, so callers encode them beforehand.
        Iterator<String> keysItr = jsonObject.keys();
        String returnPars="";

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = null;
            try {
                value = jsonObject.get(key);
                if(!value.toString().isEmpty()){
                    returnPars += "&" + key + "=" + value.toString() ;
                }

            } catch (JSONException e) {
                // A key whose value cannot be read is skipped.
                continue;
            }
        }

        return  returnPars;
    }
}
