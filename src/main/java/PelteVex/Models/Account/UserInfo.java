/*
 * Flat account profile record in which every field has an initializer and a getter but no setter,
 * so nothing in the class changes a value after construction. The values read back are either
 * these defaults or whatever deserialization or reflection filled in.
 */
package PelteVex.Models.Account;

public class UserInfo {
    /**
     * Starts at -1, as do serverId, groupId and serverGroupId, so a check against -1 tells whether
     * a real value replaced the default.
     */
    private int userID = -1;

    private String email = "";

    private String pass = "";

    private String firstname = "";

    private String surname = "";

    private String address = "";

    private String city = "";

    private String country = "";

    private String mobile = "";

    private int serverId = -1;

    /**
     * A long, like the other timestamp fields lastCallTimeStamp and gdprAcceptedTimeStamp, and all
     * three start at 0.
     */
    private long dateRegLT = 0;

    private boolean activated = false;

    private int canceledCalls = 0;

    private int totalCalls = 0;

    private long lastCallTimeStamp = 0;

    private String userComment = "";

    private int userType = 0;

    private int regType = 0;

    /**
     * Boxed Double so that a missing coordinate stays null instead of 0.0, which would look like a
     * real position; callers must null-check before unboxing.
     */
    private Double longitude = null;

    private Double latitude = null;

    /**
     * Default pattern written in SimpleDateFormat letters: two-digit day, two-digit month and
     * four-digit year, separated by slashes.
     */
    private String dateTimeFormat = "dd/MM/yyyy";

    private String distanceUnits = "m";

    private String currency = "EUR";

    /**
     * The only boolean field in this class that defaults to true.
     */
    private boolean callCenterGetCost = true;

    private String countryCode = "GR";

    private int validationState = 1;

    private int groupId = -1;

    /**
     * A string kept alongside the single int groupId; nothing here parses it.
     */
    private String groupIds = "";

    private int serverGroupId = -1;

    private String promoCode = "";

    /**
     * Starts as null, unlike the other strings, which start empty, so callers must handle null
     * here.
     */
    private String imageUrl = null;

    private String googleKey = "";

    private String gdprUrl = "";

    private boolean gdprAccepted = false;

    private long gdprAcceptedTimeStamp = 0;

    private int loginsCount = 0;

    private int promocodeUses = 0;

    private boolean allowCallsForSelectDrivers = false;

    private boolean allowCallsForFavorDrivers = false;

    public int getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }

    public String getPass() {
        return pass;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getMobile() {
        return mobile;
    }

    public int getServerId() {
        return serverId;
    }

    public long getDateRegLT() {
        return dateRegLT;
    }

    public boolean isActivated() {
        return activated;
    }

    public int getCanceledCalls() {
        return canceledCalls;
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public long getLastCallTimeStamp() {
        return lastCallTimeStamp;
    }

    public String getUserComment() {
        return userComment;
    }

    public int getUserType() {
        return userType;
    }

    public int getRegType() {
        return regType;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public String getDistanceUnits() {
        return distanceUnits;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isCallCenterGetCost() {
        return callCenterGetCost;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getValidationState() {
        return validationState;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public int getServerGroupId() {
        return serverGroupId;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getGdprUrl() {
        return gdprUrl;
    }

    public boolean isGdprAccepted() {
        return gdprAccepted;
    }

    public long getGdprAcceptedTimeStamp() {
        return gdprAcceptedTimeStamp;
    }

    public int getLoginsCount() {
        return  loginsCount;
    }

    public int getPromocodeUses() {
        return promocodeUses;
    }

    public boolean isAllowCallsForSelectDrivers() {
        return allowCallsForSelectDrivers;
    }

    public boolean isAllowCallsForFavorDrivers() {
        return allowCallsForFavorDrivers;
    }

}
