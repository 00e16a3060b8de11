/*
 * Common status envelope for server replies. Subclasses add a response body, and this class reads
 * the status block to report success, a numeric code or an error text. A missing status block is
 * always treated as failure.
 */
package PelteVex.Models;

import com.google.gson.annotations.SerializedName;

public class BaseResult {
    /**
     * Plain int copies of the ResultCodes ids, compared against getResultCode(); keep both lists
     * in step when adding a code.
     */
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_SERVER_ERROR = 1;
    public static final int RESPONSE_DATABASE_ERROR = 2;
    public static final int RESPONSE_INVALID_TOKEN = 3;
    public static final int RESPONSE_PARAM_ERROR = 4;
    public static final int RESPONSE_NOTHING_TOUPDATE = 5;
    public static final int RESPONSE_INVALID_CREDENTIALS = 6;
    public static final int RESPONSE_PEND_VALIDATION = 7;
    public static final int RESPONSE_PHONE_EXISTS = 8;
    public static final int RESPONSE_BLOCKED = 9;
    public static final int RESPONSE_PROMOCODE_INVALID = 10;
    public static final int RESPONSE_PROMOCODE_USED = 11;
    public static final int RESPONSE_NOT_SUPPORTED = 12;
    public static final int RESPONSE_NOT_FOUND = 13;
    public static final int RESPONSE_OPERATION_FAILED = 14;

    public enum ResultCodes {
        /**
         * SerializedName maps the JSON values "0" to "14" onto these constants when Gson reads or
         * writes them.
         */
        @SerializedName("0")
        SUCCESS(0),

        @SerializedName("1")
        SERVER_ERROR(1),

        @SerializedName("2")
        DATABASE_ERROR(2),

        @SerializedName("3")
        INVALID_TOKEN(3),

        @SerializedName("4")
        PARAM_ERROR(4),

        @SerializedName("5")
        NOTHING_TOUPDATE(5),

        @SerializedName("6")
        INVALID_CREDENTIALS(6),

        @SerializedName("7")
        PEND_VALIDATION(7),

        @SerializedName("8")
        PHONE_EXISTS(8),

        @SerializedName("9")
        BLOCKED(9),

        @SerializedName("10")
        PROMOCODE_INVALID(10),

        @SerializedName("11")
        PROMOCODE_USED(11),

        @SerializedName("12")
        NOT_SUPPORTED(12),

        @SerializedName("13")
        NOT_FOUND(13),

        @SerializedName("14")
        OPERATION_FAILED(14);

        private int id;

        private ResultCodes(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private BaseResultInfo result;

    public BaseResultInfo getResult() {
        return result;
    }

    /**
     * Returns -1 when no status block arrived, which is outside the 0 to 14 range the codes use.
     */
    public int getCode() {
        if (result != null) {
            return result.getResultCode();
        }

        return -1;
    }

    /**
     * Only a present block with code 0 counts as success; for example, a block whose resultCode
     * was never set keeps the default 1 and reads as failure.
     */
    public boolean isSuccessful() {
        return result != null && result.getResultCode() == RESPONSE_SUCCESS;
    }

    /**
     * Returns the block's result text, not msg; without a block it returns the literal "(null)"
     * rather than null, so callers can print it directly.
     */
    public String getError() {
        if (result != null) {
            return result.getResult();
        }

        return "(null)";
    }

    public static class BaseResultInfo {
        private long tokenExpiresIn = 0;

        /**
         * Defaults to SERVER_ERROR (1), so a block lacking this field reads as a failure.
         */
        private int resultCode = ResultCodes.SERVER_ERROR.getId();

        private String result = "";

        private String msg = "";

        private String resType = "";

        public long getTokenExpiresIn() {
            return tokenExpiresIn;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getResult() {
            return result;
        }

        public String getMsg() {
            return msg;
        }

        public String getResType() {
            return resType;
        }
    }
}
