/*
 * Checks that server settings saved from a JSON reply under "ServerInfo" read back through
 * ServerSettingHandler in Robolectric's application context. The "ServerInfo" value may be a
 * nested object or that object's string form, and a later save replaces what the reads return. One
 * test ties the map type UserProfileHandler reports to the list of types the saved settings allow.
 * The first null check holds only if nothing was saved earlier in this test's application.
 */
package definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import map.MapWrapper;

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
        // Same keys, now as the object's string; reading the new address proves the string is
        // parsed and the earlier save is overwritten.
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", info.toString()));
        assertEquals("http://127.0.0.2:8642/", ServerSettingHandler.web_server_url(context));
    }

    /** The user's map type is one the settings allow: the first of them until the user picks another. */
    @Test
    public void mapTypeIsOneTheSettingsAllow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The allowed types come as one comma-separated string, and with no choice stored the
        // first one, GOOGLE_MAPS, is reported.
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", new JSONObject().put("passenger_android_mapTypes", "GOOGLE_MAPS,MAPBOX")));
        assertEquals(MapWrapper.MapType.GOOGLE_MAPS, UserProfileHandler.user_map_type(context));
        UserProfileHandler.save_user_map_type(context, MapWrapper.MapType.MAPBOX);
        assertEquals(MapWrapper.MapType.MAPBOX, UserProfileHandler.user_map_type(context));
        // MAPBOX is no longer allowed, so the stored choice gives way to the first allowed type.
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", new JSONObject().put("passenger_android_mapTypes", "GOOGLE_MAPS")));
        assertEquals(MapWrapper.MapType.GOOGLE_MAPS, UserProfileHandler.user_map_type(context));
    }

    /** Settings never saved, or without the public info, its locale or its share entry, read as null. */
    @Test
    public void missingSettingsReadAsNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ServerSettingHandler.web_server_url(context));
        // ServerInfo exists but has no publicInfoArray, so entry 0 has no phones.
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", new JSONObject()));
        assertNull(ServerSettingHandler.publicInfo_phones(context, 0));
        JSONObject localised = new JSONObject().put("de_DE", new JSONObject().put("name", "Taxi"));
        JSONObject info = new JSONObject().put("publicInfoArray", new org.json.JSONArray().put(new JSONObject().put("localisedData", localised)));
        ServerSettingHandler.save_server_settings(context, new JSONObject().put("ServerInfo", info));
        // Only de_DE is present, so another locale gives null rather than falling back to it.
        assertNull(ServerSettingHandler.localized_name(context, 0, "el_GR"));
        assertEquals("Taxi", ServerSettingHandler.localized_name(context, 0, "de_DE"));
        // The entry has a name for de_DE but no share message.
        assertNull(ServerSettingHandler.share_msg(context, 0, "de_DE"));
    }
}
