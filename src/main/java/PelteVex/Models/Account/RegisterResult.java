/*
 * Registration reply: the shared status from BaseResult plus an optional nested response with a
 * pass code and an activation method.
 */
package PelteVex.Models.Account;

import PelteVex.Models.BaseResult;

public class RegisterResult extends BaseResult {
    /**
     * Stays null unless the reply carried a response body, so check it for null before reading.
     */
    private RegisterResponse response = null;

    public RegisterResponse getResponse() {
        return response;
    }

    public class RegisterResponse {
        private String passCode = "";

        private String clientActivationMethod = "SMS";

        public String getPassCode() {
            return passCode;
        }

        public String getClientActivationMethod() {
            return clientActivationMethod;
        }
    }
}
