/*
 * Keeps one server-supplied settings JSON string in the app's default SharedPreferences and
 * exposes each setting through a typed getter. save_server_settings stores the string, and every
 * getter reads it back through server_info, which fetches and parses it again on each call, so
 * nothing is cached and each read reflects the last save. Getters catch JSONException, print it
 * and return a default: mostly null, but a few give false, 0, 200, 100000, an empty string, an
 * empty array or an enum name. The public-info helpers chain from publicInfoArray through a
 * numbered entry and its per-locale data down to single share fields.
 */
package definitions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import map.MapWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance data, yet six getters near the end are instance methods, so callers need
 * an instance for those; the class declares no constructor, so the default one applies.
 */
public class ServerSettingHandler {
    /**
     * Key looked up inside the parsed settings object by mapBoxToken, not a preferences key.
     */
    private static final String MAPBOX_TOKEN_KEY = "passenger_android_mapBoxKey";
    /**
     * Key looked up inside the parsed settings object by mapTypes; its absence leads to the
     * enum-name fallback there.
     */
    private static final String MAPTYPES_KEY = "passenger_android_mapTypes";

    /**
     * Reassigned on every save and every read to the default preferences of the Context passed in,
     * so it only ever holds the handle most recently fetched and stores no settings itself.
     */
    static SharedPreferences shared_preferences;

    /**
     * caller_info must carry the whole settings payload as a string under "ServerInfo"; the
     * payload is written exactly as given and only parsed later, when a getter runs.
     */
    public static void save_server_settings(Context context, JSONObject caller_info) {
        // Default preferences are one file for the whole app, so any Context of the app reaches
        // the same stored settings.
        shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so a getter called right after this line already sees the new string. The
            // string is not checked here: a value that is not JSON is saved and later reads back
            // as an empty object.
            shared_preferences.edit().putString("ServerInfo", caller_info.getString("ServerInfo")).apply();
            // Reached only after the write, so the log line marks a successful save.
            Log.i("RideApp", "ServerInfo");
        } catch (JSONException e) {
            // A missing "ServerInfo" key lands here before anything is written, so the previously
            // saved settings stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty object when nothing has been saved yet or the stored string is not JSON,
     * because new JSONObject("") throws and the broad catch swallows it; each getter then gives
     * null for its key.
     */
    public static JSONObject server_info(Context context) {
        String return_arr = "";
        // Starting object kept whenever parsing fails, which is why this method never returns null
        // and callers can call methods on its result without a check.
        JSONObject json_object = new JSONObject();
        try {
            // Fetched inside the try, so any failure here also ends in the empty starting object.
            shared_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The empty default stands for "never saved" and leads to the empty object described
            // above.
            return_arr = shared_preferences.getString("ServerInfo", "");
            // Parses the full stored string on every call; each getter pays this cost once, and
            // the public-info helpers pay it several times.
            json_object = new JSONObject(return_arr);
        } catch(Exception e) {
            // Catches every Exception, not only JSONException, so no read failure escapes to the
            // getters.
            e.printStackTrace();
        }

        return json_object;
    }

    //ServerInfo
    public static Integer server_id(Context context){
        JSONObject caller_info = server_info(context);
        Integer server_id = null;

        try {
            // Keys are matched case-sensitively, so "server_id" must appear in the stored JSON
            // spelled exactly this way.
            server_id = caller_info.getInt("server_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server_id;
    }

    public static Integer app_id(Context context){
        JSONObject caller_info = server_info(context);
        Integer app_id = null;

        try {
            app_id = caller_info.getInt("app_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return app_id;
    }

    /**
     * Like every String getter here, getString throws for a missing key and the method then
     * returns its null starting value.
     */
    public static String server_name(Context context){
        JSONObject caller_info = server_info(context);
        String server_name = null;

        try {
            server_name = caller_info.getString("server_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server_name;
    }

    public static String server_ip(Context context){
        JSONObject caller_info = server_info(context);
        String server_ip = null;

        try {
            server_ip = caller_info.getString("server_ip");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server_ip;
    }

    /**
     * Returns null when absent, so callers that combine this with server_ip need both values
     * checked before use.
     */
    public static Integer server_port(Context context){
        JSONObject caller_info = server_info(context);
        Integer server_port = null;

        try {
            server_port = caller_info.getInt("server_port");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server_port;
    }

    public static String user_prefix(Context context){
        JSONObject caller_info = server_info(context);
        String user_prefix = null;

        try {
            user_prefix = caller_info.getString("user_prefix");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user_prefix;
    }

    public static Integer tv_id(Context context){
        JSONObject caller_info = server_info(context);
        Integer tv_id = null;

        try {
            tv_id = caller_info.getInt("tv_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tv_id;
    }

    public static Integer tv_pass(Context context){
        JSONObject caller_info = server_info(context);
        Integer tv_pass = null;

        try {
            tv_pass = caller_info.getInt("tv_pass");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tv_pass;
    }

    /**
     * The number comes back exactly as stored; nothing here applies the offset to anything.
     */
    public static Integer device_offset(Context context){
        JSONObject caller_info = server_info(context);
        Integer device_offset = null;

        try {
            device_offset = caller_info.getInt("device_offset");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return device_offset;
    }

    public static Integer max_taxi_activate(Context context){
        JSONObject caller_info = server_info(context);
        Integer max_taxi_activate = null;

        try {
            max_taxi_activate = caller_info.getInt("max_taxi_activate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return max_taxi_activate;
    }

    /**
     * Returned as the stored text with no date parsing, so its format is whatever the settings
     * payload sends.
     */
    public static String expire_date(Context context){
        JSONObject caller_info = server_info(context);
        String expire_date = null;

        try {
            expire_date = caller_info.getString("expire_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return expire_date;
    }

    /**
     * Returned as stored, with no unit conversion in this method.
     */
    public static Integer interval_time(Context context){
        JSONObject caller_info = server_info(context);
        Integer interval_time = null;

        try {
            interval_time = caller_info.getInt("interval_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return interval_time;
    }

    public static Integer log_angle(Context context){
        JSONObject caller_info = server_info(context);
        Integer log_angle = null;

        try {
            log_angle = caller_info.getInt("log_angle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return log_angle;
    }

    public static Integer log_distance(Context context){
        JSONObject caller_info = server_info(context);
        Integer log_distance = null;

        try {
            log_distance = caller_info.getInt("log_distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return log_distance;
    }

    /**
     * Returned as a plain int; comparing it with the running app's version is left to the caller.
     */
    public static Integer latest_ver(Context context){
        JSONObject caller_info = server_info(context);
        Integer latest_ver = null;

        try {
            latest_ver = caller_info.getInt("latest_ver");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return latest_ver;
    }

    public static String latest_changelog(Context context){
        JSONObject caller_info = server_info(context);
        String latest_changelog = null;

        try {
            latest_changelog = caller_info.getString("latest_changelog");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return latest_changelog;
    }

    public static String latest_url(Context context){
        JSONObject caller_info = server_info(context);
        String latest_url = null;

        try {
            latest_url = caller_info.getString("latest_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return latest_url;
    }

    public static String web_server_url(Context context){
        JSONObject caller_info = server_info(context);
        String web_server_url = null;

        try {
            web_server_url = caller_info.getString("web_server_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return web_server_url;
    }

    public static String api_url(Context context){
        JSONObject caller_info = server_info(context);
        String api_url = null;

        try {
            api_url = caller_info.getString("api_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return api_url;
    }

    /**
     * Unlike most keys, this one is capitalised, and the method name repeats that spelling
     * exactly.
     */
    public static String ServerURI(Context context){
        JSONObject caller_info = server_info(context);
        String ServerURI = null;

        try {
            ServerURI = caller_info.getString("ServerURI");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServerURI;
    }

    public static String promo_text(Context context){
        JSONObject caller_info = server_info(context);
        String promo_text = null;

        try {
            promo_text = caller_info.getString("promo_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return promo_text;
    }

    public static String customer_adv(Context context){
        JSONObject caller_info = server_info(context);
        String customer_adv = null;

        try {
            customer_adv = caller_info.getString("customer_adv");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_adv;
    }

    public static Integer customer_adv_size(Context context){
        JSONObject caller_info = server_info(context);
        Integer customer_adv_size = null;

        try {
            customer_adv_size = caller_info.getInt("customer_adv_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_adv_size;
    }

    /**
     * Unlike its neighbours this starts at 200, so a missing or mistyped "switch_to_app_cust_dist"
     * gives 200 instead of null.
     */
    public static Integer switch_to_app_cust_dist(Context context){
        JSONObject caller_info = server_info(context);
        // getInt overwrites the starting value only on success, so a stored 350 gives 350 while
        // any failure keeps the starting value.
        Integer switch_to_app_cust_dist = 200;

        try {
            switch_to_app_cust_dist = caller_info.getInt("switch_to_app_cust_dist");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return switch_to_app_cust_dist;
    }

    public static String customer_img(Context context){
        JSONObject caller_info = server_info(context);
        String customer_img = null;

        try {
            customer_img = caller_info.getString("customer_img");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_img;
    }

    public static Integer customer_img_size(Context context){
        JSONObject caller_info = server_info(context);
        Integer customer_img_size= null;

        try {
            customer_img_size= caller_info.getInt("customer_img_size");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_img_size;
    }

    /**
     * Read as a plain int; no conversion into a colour or any other form happens here.
     */
    public static Integer customer_color(Context context){
        JSONObject caller_info = server_info(context);
        Integer customer_color = null;

        try {
            customer_color = caller_info.getInt("customer_color");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_color;
    }

    public static String SIP_Server(Context context){
        JSONObject caller_info = server_info(context);
        String SIP_Server = null;

        try {
            SIP_Server = caller_info.getString("SIP_Server");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SIP_Server;
    }

    public static Integer SIP_Port(Context context){
        JSONObject caller_info = server_info(context);
        Integer SIP_Port = null;

        try {
            SIP_Port = caller_info.getInt("SIP_Port");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SIP_Port;
    }

    public static Integer SIP_CenterExt(Context context){
        JSONObject caller_info = server_info(context);
        Integer SIP_CenterExt = null;

        try {
            SIP_CenterExt = caller_info.getInt("SIP_CenterExt");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SIP_CenterExt;
    }

    public static Integer Maximum_TaxiNo(Context context){
        JSONObject caller_info = server_info(context);
        Integer Maximum_TaxiNo = null;

        try {
            Maximum_TaxiNo = caller_info.getInt("Maximum_TaxiNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Maximum_TaxiNo;
    }

    /**
     * Like the other Boolean getters, reads with getBoolean and keeps null on any failure, so
     * callers unboxing to boolean need a null check or a Boolean.TRUE comparison.
     */
    public static Boolean SupportsTracking(Context context){
        JSONObject caller_info = server_info(context);
        Boolean SupportsTracking = null;

        try {
            SupportsTracking = caller_info.getBoolean("SupportsTracking");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return SupportsTracking;
    }

    public static String ActivationEmailTitle(Context context){
        JSONObject caller_info = server_info(context);
        String ActivationEmailTitle = null;

        try {
            ActivationEmailTitle = caller_info.getString("ActivationEmailTitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ActivationEmailTitle;
    }

    public static String CustomHTMLFolder(Context context){
        JSONObject caller_info = server_info(context);
        String CustomHTMLFolder = null;

        try {
            CustomHTMLFolder = caller_info.getString("CustomHTMLFolder");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CustomHTMLFolder;
    }

    /**
     * Read as an int and returned without scaling; DefaultGeoY follows the same rule, and either
     * may be null on its own if only one key is present.
     */
    public static Integer DefaultGeoX(Context context){
        JSONObject caller_info = server_info(context);
        Integer DefaultGeoX = null;

        try {
            DefaultGeoX = caller_info.getInt("DefaultGeoX");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return DefaultGeoX;
    }

    public static Integer DefaultGeoY(Context context){
        JSONObject caller_info = server_info(context);
        Integer DefaultGeoY = null;

        try {
            DefaultGeoY = caller_info.getInt("DefaultGeoY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return DefaultGeoY;
    }

    public static String dateFormat(Context context){
        JSONObject caller_info = server_info(context);
        String dateFormat = null;

        try {
            dateFormat = caller_info.getString("dateFormat");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dateFormat;
    }

    public static String distanceUnits(Context context){
        JSONObject caller_info = server_info(context);
        String distanceUnits = null;

        try {
            distanceUnits = caller_info.getString("distanceUnits");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return distanceUnits;
    }

    public static String currency(Context context){
        JSONObject caller_info = server_info(context);
        String currency = null;

        try {
            currency = caller_info.getString("currency");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currency;
    }

    public static Boolean paymentEnabled(Context context){
        JSONObject caller_info = server_info(context);
        Boolean paymentEnabled = null;

        try {
            paymentEnabled = caller_info.getBoolean("paymentEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paymentEnabled;
    }

    public static String paypalVendorID(Context context){
        JSONObject caller_info = server_info(context);
        String paypalVendorID = null;

        try {
            paypalVendorID = caller_info.getString("paypalVendorID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paypalVendorID;
    }

    public static String defaultCountry(Context context){
        JSONObject caller_info = server_info(context);
        String defaultCountry = null;

        try {
            defaultCountry = caller_info.getString("defaultCountry");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return defaultCountry;
    }

    /**
     * server_info always returns an object, so this test always passes; a missing key throws
     * inside the try and the method falls through to the final null.
     */
    public static String defaultLanguage(Context context){
        JSONObject caller_info = server_info(context);
        if(caller_info!=null) {
            try {
                return caller_info.getString("defaultLanguage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * The array belongs to an object parsed fresh for this call, so changes a caller makes to it
     * are not written back to the preferences and vanish on the next read.
     */
    public static JSONArray phoneCentersArray(Context context){
        JSONObject caller_info = server_info(context);

        if(caller_info!=null) {
            try {
                return caller_info.getJSONArray("phoneCentersArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String authenticationType(Context context){
        JSONObject caller_info = server_info(context);
        String authenticationType = null;

        try {
            authenticationType = caller_info.getString("authenticationType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authenticationType;
    }

    /**
     * Starts from an empty string instead of null, so a missing key gives "" and callers cannot
     * use null to detect absence here.
     */
    public static String lastUpdate(Context context){
        JSONObject caller_info = server_info(context);
        String lastUpdate = "";

        try {
            lastUpdate = caller_info.getString("lastUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lastUpdate;
    }

    /**
     * Returns null when absent, unlike publicInfoArray, which returns an empty array.
     */
    public static JSONArray tipsArray(Context context){
        JSONObject caller_info = server_info(context);
        JSONArray tipsArray = null;

        try {
            tipsArray = caller_info.getJSONArray("tipsArray");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tipsArray;
    }

    public static Boolean CallCenterGetCost(Context context){
        JSONObject caller_info = server_info(context);
        Boolean CallCenterGetCost = null;

        try {
            CallCenterGetCost = caller_info.getBoolean("CallCenterGetCost");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CallCenterGetCost;
    }

    public static Integer cancelCallTimeout(Context context){
        JSONObject caller_info = server_info(context);
        Integer cancelCallTimeout = null;

        try {
            cancelCallTimeout = caller_info.getInt("cancelCallTimeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cancelCallTimeout;
    }

    /**
     * Same shape as phoneCentersArray: null when the key is missing or its value is not an array.
     */
    public static JSONArray vehicleTypesArray(Context context){
        JSONObject caller_info = server_info(context);
        if(caller_info!=null) {
            try {
                return caller_info.getJSONArray("vehicleTypesArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Boolean ratingEnabled(Context context){
        JSONObject caller_info = server_info(context);
        Boolean ratingEnabled = null;

        try {
            ratingEnabled = caller_info.getBoolean("ratingEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ratingEnabled;
    }

    /**
     * Comes back as one string; any splitting into separate durations is up to the caller.
     */
    public static String claimDurations(Context context){
        JSONObject caller_info = server_info(context);
        String claimDurations = null;

        try {
            claimDurations = caller_info.getString("claimDurations");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return claimDurations;
    }

    public static String paypalVendorIDLive(Context context){
        JSONObject caller_info = server_info(context);
        String paypalVendorIDLive = null;

        try {
            paypalVendorIDLive = caller_info.getString("paypalVendorIDLive");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paypalVendorIDLive;
    }

    /**
     * Returns null, not false, when absent, so a null result must be handled apart from an
     * explicit false.
     */
    public static Boolean paypalLive(Context context){
        JSONObject caller_info = server_info(context);
        Boolean paypalLive = null;

        try {
            paypalLive = caller_info.getBoolean("paypalLive");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paypalLive;
    }

    public static Integer withCustomerTimeout(Context context){
        JSONObject caller_info = server_info(context);
        Integer withCustomerTimeout = null;

        try {
            withCustomerTimeout = caller_info.getInt("withCustomerTimeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return withCustomerTimeout;
    }

    /**
     * An empty array when the settings hold none, so the helpers below give null for any index.
     */
    public static JSONArray publicInfoArray(Context context){
        JSONObject caller_info = server_info(context);
        // Kept when getJSONArray throws, either for a missing key or for a value that is not an
        // array.
        JSONArray publicInfoArray = new JSONArray();

        try {
            publicInfoArray = caller_info.getJSONArray("publicInfoArray");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return publicInfoArray;
    }

    /**
     * num defaults to 0, the first public-info entry. An index past the end makes getJSONObject
     * throw JSONException, which gives null.
     */
    public static JSONArray publicInfo_websites(Context context, Integer num) {
        if(num==null)
            num = 0;

        JSONArray website = null;
        try {
            // A negative num, an index past the end, or an entry that is not an object all throw
            // here and give null.
            JSONObject currentPublicInfo = publicInfoArray(context).getJSONObject(num);
            // The chosen entry must hold "website" as an array; any other value type also throws
            // and gives null.
            website = currentPublicInfo.getJSONArray("website");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }
        return website;
    }

    /**
     * Chooses one locale block from the numbered entry's "localisedData" object and falls back to
     * the "en_US" block when the requested locale is missing. For example, locale "de_DE" with
     * only "en_US" present returns the "en_US" block; if "en_US" is missing too, getJSONObject
     * throws and the method returns null.
     */
    public static JSONObject publicInfo_localized_data(Context context, Integer num, String locale){
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        // publicInfoArray is never null; a missing entry throws JSONException below.
        if(publicInfoArray(context)!=null) {
            try {
                // Each publicInfoArray call fetches and parses the stored settings again, so one
                // lookup here parses them three times: once for the null test, once for has, and
                // once for the chosen return.
                if(publicInfoArray(context).getJSONObject(num).getJSONObject("localisedData").has(locale))
                    return publicInfoArray(context).getJSONObject(num).getJSONObject("localisedData").getJSONObject(locale);
                else
                    return publicInfoArray(context).getJSONObject(num).getJSONObject("localisedData").getJSONObject("en_US");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Null when publicInfo_localized_data finds no entry, or the entry has no name.
     */
    public static String localized_name(Context context, Integer num, String locale){
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String name = null;
        try {
            // Passing null for num and locale gives the first entry's "en_US" block, because the
            // same defaults apply both here and inside publicInfo_localized_data.
            JSONObject localized_data = publicInfo_localized_data(context, num, locale);
            // A null block means the lookup found nothing; skipping getString then leaves name
            // null without raising an exception.
            if (localized_data != null)
                name = localized_data.getString("name");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return name;
    }

    /**
     * Same defaults and the same null result as localized_name.
     */
    public static String localized_infoHTML(Context context, Integer num, String locale){
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String infoHTML = null;
        try {
            // Same lookup as localized_name; a block without "infoHTML" throws and gives null.
            JSONObject localized_data = publicInfo_localized_data(context, num, locale);
            if (localized_data != null)
                infoHTML = localized_data.getString("infoHTML");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return infoHTML;
    }

    /**
     * Same defaults and the same null result as localized_name.
     */
    public static JSONObject localized_share(Context context, Integer num, String locale){
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        JSONObject share = null;
        try {
            // The "share" value must be an object; a missing key or any other type throws and
            // gives null.
            JSONObject localized_data = publicInfo_localized_data(context, num, locale);
            if (localized_data != null)
                share = localized_data.getJSONObject("share");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return share;
    }

    /**
     * Depends on localized_share, and is null when it is.
     */
    public static String share_link(Context context, Integer num, String locale) {
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String link = null;
        try {
            JSONObject share = localized_share(context, num, locale);
            if (share != null)
                link = share.getString("link");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return link;
    }

    /**
     * Reads the "image" key of the share object and gives null whenever localized_share is null or
     * has no such key.
     */
    public static String share_image(Context context, Integer num, String locale) {
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String img = null;
        try {
            JSONObject share = localized_share(context, num, locale);
            if (share != null)
                img = share.getString("image");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return img;
    }

    /**
     * The key read is "ttl", not "title", so the share object must use that spelling.
     */
    public static String share_title(Context context, Integer num, String locale) {
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String title = null;
        try {
            JSONObject share = localized_share(context, num, locale);
            if (share != null)
                title = share.getString("ttl");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return title;
    }

    /**
     * Reads the "msg" key of the share object, with the same null rules as share_link.
     */
    public static String share_msg(Context context, Integer num, String locale) {
        if(locale==null)
            locale = "en_US";
        if(num==null)
            num = 0;

        String msg = null;
        try {
            JSONObject share = localized_share(context, num, locale);
            if (share != null)
                msg = share.getString("msg");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return msg;
    }

    /**
     * Same index rules as publicInfo_websites.
     */
    public static JSONArray publicInfo_emails(Context context, Integer num) {
        if(num==null)
            num = 0;

        JSONArray email = null;
        try {
            JSONObject currentPublicInfo = publicInfoArray(context).getJSONObject(num);
            // The entry must hold "email" as an array; any other value type throws and gives null.
            email = currentPublicInfo.getJSONArray("email");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return email;
    }

    /**
     * Same index rules as publicInfo_websites.
     */
    public static JSONArray publicInfo_phones(Context context, Integer num) {
        if(num==null)
            num = 0;

        JSONArray phone = null;
        try {
            JSONObject currentPublicInfo = publicInfoArray(context).getJSONObject(num);
            // The entry must hold "phone" as an array; any other value type throws and gives null.
            phone = currentPublicInfo.getJSONArray("phone");
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        return phone;
    }

    public static String apple_cert_fname(Context context){
        JSONObject caller_info = server_info(context);
        String apple_cert_fname = null;

        try {
            apple_cert_fname = caller_info.getString("apple_cert_fname");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apple_cert_fname;
    }

    public static String apple_cert_pass(Context context){
        JSONObject caller_info = server_info(context);
        String apple_cert_pass = null;

        try {
            apple_cert_pass = caller_info.getString("apple_cert_pass");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apple_cert_pass;
    }

    /**
     * One of the six instance getters; it touches no instance state, but calling it still needs an
     * object of this class.
     */
    public Boolean server_active(Context context){
        JSONObject caller_info = server_info(context);
        Boolean server_active = null;

        try {
            server_active = caller_info.getBoolean("server_active");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return server_active;
    }

    /**
     * Instance method returning a boxed int; null when the key is missing.
     */
    public Integer predefinedMessagesLastUpdate(Context context){
        JSONObject caller_info = server_info(context);
        Integer predefinedMessagesLastUpdate = null;

        try {
            predefinedMessagesLastUpdate = caller_info.getInt("predefinedMessagesLastUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return predefinedMessagesLastUpdate;
    }

    /**
     * Instance method; null when the key is missing.
     */
    public String predefinedMessagesURL(Context context){
        JSONObject caller_info = server_info(context);
        String predefinedMessagesURL = null;

        try {
            predefinedMessagesURL = caller_info.getString("predefinedMessagesURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return predefinedMessagesURL;
    }

    public Integer minMinutesForAppointment(Context context){
        JSONObject caller_info = server_info(context);
        Integer minMinutesForAppointment = null;

        try {
            minMinutesForAppointment = caller_info.getInt("minMinutesForAppointment");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return minMinutesForAppointment;
    }

    /**
     * Instance method; the int comes back as stored with no mapping to named types here.
     */
    public Integer TMCType(Context context){
        JSONObject caller_info = server_info(context);
        Integer TMCType = null;

        try {
            TMCType = caller_info.getInt("TMCType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return TMCType;
    }

    /**
     * Instance method; null when absent, so treat null apart from false.
     */
    public Boolean CanDisableAdv(Context context){
        JSONObject caller_info = server_info(context);
        Boolean CanDisableAdv = null;

        try {
            CanDisableAdv = caller_info.getBoolean("CanDisableAdv");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return CanDisableAdv;
    }

    public static Integer firstStageCallResponse(Context context){
        JSONObject caller_info = server_info(context);
        Integer firstStageCallResponse = null;

        try {
            firstStageCallResponse = caller_info.getInt("firstStageCallResponse");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return firstStageCallResponse;
    }

    public static Integer first_radius(Context context){
        JSONObject caller_info = server_info(context);
        Integer first_radius = null;

        try {
            first_radius = caller_info.getInt("first_radius");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return first_radius;
    }

    public static Boolean require_password(Context context){
        JSONObject caller_info = server_info(context);
        Boolean require_password = null;

        try {
            require_password = caller_info.getBoolean("require_password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs on every call, including the literal "null" when the key is missing, which tells
        // absence apart from false in the log.
        Log.i("RideApp", "require_password: "+require_password);

        return require_password;
    }

    public static Boolean contactDriverEnabled(Context context){
        JSONObject caller_info = server_info(context);
        Boolean contactDriverEnabled = null;

        try {
            contactDriverEnabled = caller_info.getBoolean("contactDriverEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contactDriverEnabled;
    }

    public static Integer estimatedTimeMethod(Context context){
        JSONObject caller_info = server_info(context);
        Integer estimatedTimeMethod = null;

        try {
            estimatedTimeMethod = caller_info.getInt("estimatedTimeMethod");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return estimatedTimeMethod;
    }

    public static Integer estimatedTaxiSpeed(Context context){
        JSONObject caller_info = server_info(context);
        Integer estimatedTaxiSpeed = null;

        try {
            estimatedTaxiSpeed = caller_info.getInt("estimatedTaxiSpeed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return estimatedTaxiSpeed;
    }

    public static String smartaxiURL(Context context){
        JSONObject caller_info = server_info(context);
        String smartaxiURL = null;

        try {
            smartaxiURL = caller_info.getString("smartaxiURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return smartaxiURL;
    }

    /**
     * Reads "PassengerDestMode" with a capital P. The primitive starting value means a missing key
     * gives 0, boxed, and never null.
     */
    public static Integer getPassengerDestMode(Context context) {
        JSONObject caller_info = server_info(context);
        int passengerDestMode = 0;

        try {
            passengerDestMode = caller_info.getInt("PassengerDestMode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return passengerDestMode;
    }

    /**
     * The primitive default means a missing or mistyped key gives false, never null.
     */
    public static Boolean campaignsEnabled(Context context) {
        JSONObject caller_info = server_info(context);
        boolean campaignsEnabled = false;

        try {
            campaignsEnabled = caller_info.getBoolean("campaignsEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return campaignsEnabled;
    }

    /**
     * Uses a primitive starting value like campaignsEnabled, so absence gives false, never null.
     */
    public static Boolean fbInviteEnabled(Context context) {
        JSONObject caller_info = server_info(context);
        boolean fbInviteEnabled = false;

        try {
            fbInviteEnabled = caller_info.getBoolean("fbInviteEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fbInviteEnabled;
    }

    public static String customer_tutorial_url(Context context) {
        JSONObject caller_info = server_info(context);
        String customer_tutorial_url = null;

        try {
            customer_tutorial_url = caller_info.getString("customer_tutorial_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return customer_tutorial_url;
    }

    public static String postfix_url(Context context) {
        JSONObject caller_info = server_info(context);
        String postfix_url = null;
        try {
            postfix_url = caller_info.getString("postfix_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postfix_url;
    }

    /**
     * Same false default as campaignsEnabled; a present value that getBoolean cannot read also
     * gives false.
     */
    public static Boolean citiesEnabled(Context context) {
        JSONObject caller_info = server_info(context);
        boolean citiesEnabled = false;

        try {
            citiesEnabled = caller_info.getBoolean("citiesEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return citiesEnabled;
    }

    /**
     * Returns null when absent, unlike allow_passenger_distance, which substitutes 100000.
     */
    public static Integer call_max_distance(Context context){
        JSONObject caller_info = server_info(context);
        Integer maxDist = null;

        try {
            maxDist = caller_info.getInt("call_max_distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return maxDist;
    }

    /**
     * Reads "passenger_allow_call_distance" though the method is named differently. A missing key
     * becomes 100000, so callers never get null.
     */
    public static Integer allow_passenger_distance(Context context){
        JSONObject caller_info = server_info(context);
        Integer maxDist = null;

        try {
            maxDist = caller_info.getInt("passenger_allow_call_distance");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // maxDist stays null only when getInt threw, so this covers a missing key and an
        // unreadable value alike.
        if(maxDist==null)
            maxDist = 100000;

        return maxDist;
    }

    /**
     * The has check skips the exception for a missing key, but a present value that is not a
     * boolean still throws and gives false.
     */
    public static Boolean sms_call_enabled(Context context){
        JSONObject caller_info = server_info(context);
        boolean sms_call_enabled = false;

        try {
            // server_info never returns null, so only the has test decides whether getBoolean
            // runs.
            if(caller_info!=null)
                if(caller_info.has("sms_call_enabled"))
                    sms_call_enabled = caller_info.getBoolean("sms_call_enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sms_call_enabled;
    }

    /**
     * Returned as stored with no unit conversion; null when absent.
     */
    public static Integer driverPosInterval(Context context){
        JSONObject caller_info = server_info(context);
        Integer driverPosInterval = null;

        try {
            driverPosInterval = caller_info.getInt("driverPosInterval");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return driverPosInterval;
    }

    /**
     * The has() check skips the exception for a missing key, so absence just gives null.
     */
    public static String mapBoxToken(Context context) {
        JSONObject caller_info = server_info(context);
        String accessToken = null;

        try {
            // Only a present key reaches getString, so an exception here comes from a value
            // getString cannot read, not from absence.
            if (caller_info.has(MAPBOX_TOKEN_KEY))
                accessToken = caller_info.getString(MAPBOX_TOKEN_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return accessToken;
    }

    public static String mapTypes(Context context) {
        JSONObject caller_info = server_info(context);
        String types = null;

        try {
            // Unlike mapBoxToken there is no has check, so a missing key throws here, is printed,
            // and leaves types null for the fallback below.
            types = caller_info.getString(MAPTYPES_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the name() of the MAPBOX constant, so callers always get a non-null string
        // that matches the enum constant's name.
        if(types==null)
            types = MapWrapper.MapType.MAPBOX.name();

        return types;
    }
}
