package definitions;

/**
 * Common/Shared used constants
 */
public class definitions_2 {
    // Key for saved app language
    public static final String USER_LANGUAGE = "saved_user_lang";

    // Key for saved distance unit
    public static final String USER_DISTANCE_METRICS = "saved_user_distance_metrics";
    /**
     * Values stored under USER_DISTANCE_METRICS; MILES is 1 and KILOMETERS is 2, so a zero or
     * missing value matches neither.
     */
    public static final int MILES = 1;
    public static final int KILOMETERS = 2;

    // Key for saved favorite addresses
    public static final String USER_FAVORITES = "saved_user_favorites";

    // Key for saved map type
    public static final String USER_MAP_TYPE = "saved_user_map_type";

    // Key for saved map touch setting
    public static final String USER_MAP_TOUCH_ENABLED = "saved_user_map_touch_enabled";

    // Key for saved password
    public static final String OPEN_PASSWORD = "saved_open_password";

    // Key for user saved or general time interval
    public static final String USER_INTERVAL_TIME = "saved_user_interval_time";

    // MSG SENDER
    public static final String SENDER_IQTAXI = "0";
    /**
     * Sender codes are strings, so compare them with equals rather than ==.
     */
    public static final String SENDER_CLIENT = "1";
    public static final String SENDER_CENTER = "2";
    public static final String SENDER_DRIVER= "3";
    public static final String SENDER_CAMPAIGNS = "4";

    // MSG PUSH TYPES
    public static final String PUSH_MSG_TYPE_GENERAL = "0";
    /**
     * Push type codes are strings like the sender codes and share the same "0".."2" text, so the
     * field they came from decides their meaning.
     */
    public static final String PUSH_MSG_TYPE_HISTORY = "1";
    public static final String PUSH_MSG_TYPE_LOST = "2";

    // MSGDialog Types
    public static final int MSG_CALL_FROM_SPLASH = 1;
    public static final int MSG_CALL_FROM_SIDE_BAR = 2;
    /**
     * SENDER_GENERAL belongs with the sender codes above, not the dialog types; it is the next
     * code after SENDER_CAMPAIGNS.
     */
    public static final String SENDER_GENERAL = "5";

    // UPDATE DIALOG TYPES
    public static final int UPDATE_ALL = 0;
    public static final int UPDATE_PASSWORD = 1;
    public static final int UPDATE_TELEPHONE = 2;


    // Theme Key
    public static final int theme = 0;
    /**
     * Theme, success dialog and date keys reuse small integers (1, 2, 3), so a value only means
     * something together with the group it is read against.
     */
    public static final int confirm_button = 1;
    // Success Dialog Views
    public static final int call_date = 1;
    public static final int call_button = 2;
    public static final int schedule_button = 3;

    public static final int app_from_date = 2;
    public static final int app_to_date = 3;
    public static final int app_new_date = 4;


    // FragmentRegistration SteperForm Key
    public static final int CHOOSE_COUNTRY_REGISTER = 1;
    public static final int CHOOSE_COUNTRY_ACCOUNT = 2;
    public static final int CHOOSE_USER_LANGUAGE = 3;
    /**
     * Values run 1 to 5 but are not declared in order; the telephone flag is 5 and the login
     * language is 4.
     */
    public static final int CHOOSE_TELEPHONE_FLAG_ON_LOGIN = 5;
    public static final int CHOOSE_USER_LANGUAGE_ON_LOGIN = 4;
    
    public static final int CAMPAIGN_FIRST_SCREEN = 1;
    public static final int CAMPAIGN_LIST = 2;

    // Statuses for a canceled call taxi request
    public static final int CALL_CANCELED_BY_DRIVER = 1;
    public static final int CALL_CANCELED_AUTOMATICALLY = 2;
    /**
     * Canceled by user is 0, so a default int field reads as user cancellation.
     */
    public static final int CALL_CANCELED_BY_USER = 0;

    public static final int MAP_NEARBY = 0;
    public static final int MAP_COMING = 1;


    /**
     * City zoom (18) is closer in than block zoom (17); CITY_ZOOM_LEVEL_18300 is 16.
     */
    public static final int BLOCK_ZOOM_LEVEL = 17;
    public static final int CITY_ZOOM_LEVEL_18300 = 16;
    public static final int CITY_ZOOM_LEVEL = 18;
    // City list types
    public static final int CITY_LIST_FULL = 1;
    public static final int CITY_LIST_SUPPORT_SMS = 2;

    //SHARE DIALOG PARAM
    public static final int INVITE = 1;
    public static final int SHARE = 2;

    //PICK CONTACT FOR SHARE DIALOG TYPE
    public static final int PHONE = 1;
    /**
     * Pick-contact types share values 1 and 2 with the share dialog params above.
     */
    public static final int WEBSITE = 2;
    public static final int EMAIL = 3;

}
