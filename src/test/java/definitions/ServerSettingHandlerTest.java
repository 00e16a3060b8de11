package definitions;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingHandlerTest {
    @Test
    public void savedSettingsAreReadBackFromNestedObjectOrString() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject info = new JSONObject().put("web_server_url", "http://127.0.0.1:8642/").put("smartaxiURL", "");

        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", info));
        assertEquals("http://127.0.0.1:8642/", ServerSettingHandler.web_server_url(context));
        assertEquals("", ServerSettingHandler.smartaxiURL(context));

        info.put("web_server_url", "http://127.0.0.2:8642/");
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", info.toString()));
        assertEquals("http://127.0.0.2:8642/", ServerSettingHandler.web_server_url(context));
    }
}
