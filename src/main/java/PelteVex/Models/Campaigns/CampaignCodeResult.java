/*
 * Response wrapper whose payload holds one code string; the inner class is non-static, so each
 * payload is tied to an outer result instance.
 */
package PelteVex.Models.Campaigns;

import PelteVex.Models.BaseResult;

public class CampaignCodeResult extends BaseResult {
    private CampaignCode_Response response;

    public CampaignCode_Response getResponse() {
        return response;
    }

    public class CampaignCode_Response {

        private String _code = "";

        public String get_code() {
            return _code;
        }
    }
}
