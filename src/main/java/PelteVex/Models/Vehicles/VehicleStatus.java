/*
 * Wraps an integer status code and lets Gson write it as a bare JSON number instead of an object,
 * once registered as a type adapter. The constants are distinct single bits, so a status can be
 * tested with a bitwise AND against the id, and Idle is the value with no bits set.
 */
package PelteVex.Models.Vehicles;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class VehicleStatus implements JsonSerializer<VehicleStatus>, JsonDeserializer<VehicleStatus> {
    //#region Constants
    public static final int Idle = 0;
    public static final int Occupied = 0x0001;
    public static final int Punished = 0x0002;
    public static final int NoCalls = 0x0004;
    public static final int Directing = 0x0008;
    public static final int CallQuest = 0x0010;
    public static final int OffLine = 0x0020;
    public static final int InPanic = 0x0040;
    public static final int InPriorityQueue = 0x0080;
    //#endregion

    //#region Properties
    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }
    //#endregion

    private int id;

    public VehicleStatus() {
        id = 0;
    }

    public VehicleStatus(int value) {
        id = value;
    }

    /**
     * Reads the element with getAsInt, which throws for anything that is not a single number;
     * typeOfT and context are ignored.
     */
    public VehicleStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int num = json.getAsInt();
        VehicleStatus vs = new VehicleStatus(num);
        return vs;
    }

    /**
     * Writes only the id. For example, Occupied combined with InPriorityQueue (0x0001 | 0x0080)
     * becomes the number 129, and deserialize turns 129 back into the same id.
     */
    public JsonElement serialize(VehicleStatus src, Type typeOfSrc, JsonSerializationContext context) {
        JsonPrimitive jp = new JsonPrimitive(src.getId());
        return jp;
    }
}
