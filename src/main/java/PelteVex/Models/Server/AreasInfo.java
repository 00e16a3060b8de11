/*
 * Wraps one serverInfo value, typed only as Object, in a response object; getResponse() returns
 * null until response is assigned, and callers must cast serverInfo themselves.
 */
package PelteVex.Models.Server;

import PelteVex.Models.BaseResult;

public class AreasInfo extends BaseResult
{
    public class AreasInfo_Response
    {

        private Object serverInfo;

        public Object getServerInfo() {
            return serverInfo;
        }
    }

    private AreasInfo_Response response;

    public AreasInfo_Response getResponse() {
        return response;
    }

}
