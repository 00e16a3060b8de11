/*
 * Reads driver and taxi details from a JSONObject on demand, without copying them. Each getter
 * catches JSONException, prints it and returns a default: empty string for text, 0 for the taxi
 * number, NaN for the rate. getFeatures turns a set of boolean flags into their key names by
 * appending each true flag to the list the caller passes in.
 */
package objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverElementsObj {
    /**
     * Read on every getter call; the getters throw NullPointerException if it is null.
     */
    JSONObject elements;
    public DriverElementsObj(JSONObject elements)
    {
        this.elements = elements;
    }

    /**
     * Returns "" when getString throws, for example when the "FName" key is absent.
     */
    public String getFName(){
        String result = "";
        try {
            result = elements.getString("FName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getLName(){
        String result = "";
        try {
            result = elements.getString("LName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getDriverImage(){
        String result = "";
        try {
            result = elements.getString("DriverImage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getTaxiImage(){
        String result = "";
        try {
            result = elements.getString("TaxiImage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getCarMake(){
        String result = "";
        try {
            result = elements.getString("CarMake");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public String getTaxiModel(){
        String result = "";
        try {
            result = elements.getString("TaxiModel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns 0 both when "TaxiNo" is absent and when it can't be read as an int, so 0 can't be
     * told apart from a real taxi number 0.
     */
    public Integer getTaxiNo(){
        Integer result = 0;
        try {
            result = elements.getInt("TaxiNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * optDouble returns NaN when "rate" is absent or not numeric; compare with Double.isNaN, not
     * ==.
     */
    public double getRate(){
        return elements.optDouble("rate");
    }
    /**
     * Appends to the caller's list and returns that same list, so existing entries stay and a name
     * already present is added again. Keys that are absent or JSON null are skipped by isNull; the
     * order of the added names follows the order of the checks.
     */
    public ArrayList<String> getFeatures(ArrayList<String> images){
        Boolean value = null;
        if(!elements.isNull("isMan")) {
            try {
                value = elements.getBoolean("isMan");
            } catch (JSONException e) {
                e.printStackTrace();
                // Reset so that a true value from an earlier flag cannot be added under this key
                // when this read fails.
                value = null;
            }
            // Boolean.TRUE.equals stays false for null, so a failed read adds nothing.
            if (Boolean.TRUE.equals(value))
                images.add("isMan");
        }
        if(!elements.isNull("smoker")) {
            try {
                value = elements.getBoolean("smoker");
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
            if (Boolean.TRUE.equals(value))
                images.add("smoker");
        }
        if(!elements.isNull("asynodefta")) {
            try {
                value = elements.getBoolean("asynodefta");
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
            if (Boolean.TRUE.equals(value))
                images.add("asynodefta");
        }
        if(!elements.isNull("pets")) {
            try {
                value = elements.getBoolean("pets");
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
            if (Boolean.TRUE.equals(value))
                images.add("pets");
        }
        if(!elements.isNull("CreditCard")) {
            try {
                value = elements.getBoolean("CreditCard");
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
            if (Boolean.TRUE.equals(value))
                images.add("CreditCard");
        }
        if(!elements.isNull("AcceptChecks")) {
            try {
                value = elements.getBoolean("AcceptChecks");
            } catch (JSONException e) {
                e.printStackTrace();
                value = null;
            }
            if (Boolean.TRUE.equals(value))
                images.add("AcceptChecks");
        }
        return images;
    }

}
