/*
 * Extends Date with a Gson serializer and deserializer that write a date as a yyyy-MM-dd string
 * and read one back. Only the day survives a round trip: a date at 14:30 is written as its day and
 * read back as midnight of that day.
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

public class ReverseDate extends Date implements JsonSerializer<ReverseDate>, JsonDeserializer<ReverseDate>{

    /**
     * One formatter is shared by every instance, and both format and parse use the default time
     * zone.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ReverseDate(long date /* milliseconds */) {
        super(date);
    }

    public ReverseDate() {
        super();
    }

    /**
     * Copies only the millisecond value, so the new object shares no state with the given Date; a
     * null argument throws NullPointerException.
     */
    public ReverseDate(Date date) {
        this(date.getTime());
    }

    @Override
    public JsonElement serialize(ReverseDate date, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public ReverseDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new ReverseDate(dateFormat.parse(json.getAsString()));
        } catch (ParseException e) {
            e.printStackTrace();
            return new ReverseDate(); // falls back to the current time
        }
    }

}
