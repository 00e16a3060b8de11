/*
 * User profile reply whose response holder is created up front; the user inside it stays null
 * until filled.
 */
package PelteVex.Models.Account;

import PelteVex.Models.BaseResult;

public class UserInfoResult extends BaseResult {
    public UserInfoResult_Response response = new UserInfoResult_Response();

    public class UserInfoResult_Response {
        private UserInfo user;

        public UserInfo getUser() {
            return user;
        }
    }
}
