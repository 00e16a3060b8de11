package interfaces;

import PelteVex.Models.Calls.CallStatusInfoResult;

import org.json.JSONObject;

/**
 * Callbacks of GetCallDetailsTask: one per API stack on success, one for any failure.
 */
public interface GetCallDetailsIF {
    void GetCallDetailsTaskCompleted(JSONObject result);

    /**
     * This is the typed reply of the newer API; the JSONObject callback serves the older one.
     */
    void GetCallDetailsTaskCompletedNewApi(CallStatusInfoResult.CallStatusInfo_Response response);

    void GetCallDetailsTaskFailedWithError(String error);
}
