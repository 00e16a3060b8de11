/*
 * Date subclass that also acts as a Gson serializer and deserializer for itself, writing dates as
 * text with minute precision and a numeric time-zone offset. Seconds and milliseconds are lost on
 * a round trip, and text that can't be parsed yields the current time instead of an error.
 */
package objects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ISODate extends Date implements JsonSerializer<ISODate>, JsonDeserializer<ISODate> {


    /**
     * One static formatter shared by all instances; it uses the device's default time zone and
     * locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");

    public ISODate(long timeInMillis) {
        super(timeInMillis);
    }

    /**
     * Like Date's no-argument constructor, holds the current time.
     */
    public ISODate() {
    }

    public ISODate(Date date) {
        this(date.getTime());
    }

    public JsonElement serialize(ISODate src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(dateFormat.format(src));
    }

    public ISODate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new ISODate(dateFormat.parse(json.getAsString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails: returns the current time rather than null or an
        // exception.
        return new ISODate();
    }
}
