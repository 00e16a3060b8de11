/*
 * Account-update reply: the shared status from BaseResult plus a nested response with the
 * updated-record count, a logout flag and possibly a new pass code.
 */
package PelteVex.Models.Account;

import PelteVex.Models.BaseResult;

public class UpdateInfoResult extends BaseResult {
    private UpdateInfoResponse response = null;

    public UpdateInfoResponse getResponse() {
        return response;
    }

    public class UpdateInfoResponse {

        private String clientActivationMethod = "SMS";

        private int recsUpdated = 0;

        /**
         * Defaults to false, so a reply without this flag reads as no logout needed.
         */
        private boolean requiresLogout = false;

        private String newPassCode = "";

        public String getClientActivationMethod() {
            return clientActivationMethod;
        }

        public int getRecsUpdated() {
            return recsUpdated;
        }

        public boolean isRequiresLogout() {
            return requiresLogout;
        }

        public String getNewPassCode() {
            return newPassCode;
        }
    }
}
