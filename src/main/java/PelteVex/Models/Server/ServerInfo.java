/*
 * Models a server configuration reply: ServerInfoResponse holds many settings as private fields
 * with plain getters, and ServerInfo exposes one such object through getResponse(). No constructor
 * or setter assigns any field, so values arrive only through reflection, and every getter returns
 * the stored value with no check or conversion. Fields declared with boxed types (Integer, Long,
 * Boolean) read back as null when never set, while primitive ones read back as 0, 0.0f or false,
 * so "absent" can be told from "zero" only for the boxed ones.
 */
package PelteVex.Models.Server;

import PelteVex.Models.BaseResult;

public class ServerInfo extends BaseResult
{
    /**
     * Declared as a non-static inner class, so each instance is tied to an enclosing ServerInfo;
     * creating one by hand needs an existing ServerInfo, as in info.new ServerInfoResponse().
     */
    public class ServerInfoResponse
    {
        /**
         * Primitive int: an unset id reads back as 0, which a caller cannot tell apart from a real
         * id of 0.
         */
        private int serverId;
        /**
         * Boxed Integer, unlike serverId: when unset, getAppId() returns null, and assigning that
         * result to an int variable throws NullPointerException on unboxing.
         */
        private Integer appId;
        /**
         * Unlike Areas18300, which starts its strings as empty, the String fields here have no
         * initializer and read back as null when unset, so calling a method such as length() on
         * them can throw NullPointerException.
         */
        private String serverName;
        private String serverIp;
        /**
         * An unset port reads as 0, the same value as an explicit 0, because the field is a
         * primitive int.
         */
        private int serverPort;
        private String userPrefix;
        private String tvId;
        private String tvPass;
        /**
         * This run of Integer fields, like the other boxed fields below, reads null when unset;
         * compare with != null before unboxing.
         */
        private Integer deviceOffset;
        private Integer maxTaxiActivate;
        /**
         * Long rather than long: getExpireTimeStamp() can return null, whereas
         * lastUpdateTimeStamp, a primitive long, reads 0 when unset.
         */
        private Long expireTimeStamp;
        private Integer intervalTime;
        private Integer logAngle;
        private Integer logDistance;
        private Integer latestVer;
        private String latestChangeLog;
        private String latestUrl;
        private String webServerUrl;
        private String serverUri;
        private String promoText;
        private String customerAdv;
        private Integer customerAdvSize;
        private Integer switchToAppCustDist;
        private String customerImg;
        private Integer customerImgSize;
        private Integer customerColor;
        private String sipServer;
        private Integer sipPort;
        private String sipCenterExt;
        private Integer maximumTaxiNo;
        /**
         * Boxed Boolean: writing if (getSupportsTracking()) unboxes the value and throws
         * NullPointerException when it was never set, while
         * Boolean.TRUE.equals(getSupportsTracking()) treats null as false.
         */
        private Boolean supportsTracking;
        private String activationEmailTitle;
        private String customHtmlFolder;
        /**
         * Plain ints, so both values read 0 when unset; a pair of zeros cannot be told from real
         * zero values.
         */
        private int defaultGeoX;
        private int defaultGeoY;
        private String dateFormat;
        private String distanceUnits;
        private String currency;
        private Boolean paymentEnabled;
        private String paypalVendorId;
        private String defaultCountry;
        private String defaultLanguage;
        /**
         * Declared as Object, so its runtime type depends on whatever filled it; callers must
         * check with instanceof before casting, or a ClassCastException follows.
         */
        private Object phoneCentersArray;
        private String authenticationType;
        /**
         * Primitive long: reads 0 when unset, so its getter never returns null the way
         * getExpireTimeStamp() can.
         */
        private long lastUpdateTimeStamp;
        /**
         * Typed String despite the Array in its name, so getTipsArray() hands back text, not an
         * array.
         */
        private String tipsArray;
        private Boolean callCenterGetCost;
        private Integer cancelCallTimeout;
        /**
         * Same Object typing as phoneCentersArray: the getter returns the stored reference
         * untouched, with no conversion to an array or list.
         */
        private Object vehicleTypesArray;
        private Boolean ratingEnabled;
        private String claimDurations;
        private String paypalVendorIDLive;
        private boolean paypalLive;
        private int withCustomerTimeout;
        /**
         * Also typed Object; its getter returns whatever reference was stored, unchecked.
         */
        private Object privateInfoArray;
        private String appleCertFname;
        private String appleCertPass;
        /**
         * Primitive boolean, so an instance that was never filled reports isServerActive() as
         * false.
         */
        private boolean serverActive;
        private long predefinedMessagesLastUpdate;
        private String predefinedMessagesUrl;
        private int minMinutesForAppointment;
        private Integer tmcType;
        private Boolean canDisableAdv;
        private int taxiStandsRefreshTimeout;
        private Integer firstStageCallResponse;
        /**
         * The primitive boolean and int settings from here on read false or 0 when unset, so for
         * each of them the default is the same as an explicit false or 0 and cannot be told apart
         * from it.
         */
        private boolean hideCancelButton;
        private int changeTaxiStandMode;
        private boolean takePhotoOnAlarm;
        private int bluetoothFlagOptions;
        private int showAppointments;
        private int autoQuestCall;
        private String hereAppId;
        private String hereAppCode;
        private int allowsMessageToCustomer;
        private int firstRadius;
        private boolean requirePassword;
        private int canDriverChangePhoto;
        private int monitorDistanceToCustomer;
        private String googlePushSenderID;
        private String googlePushAppID;
        private int estimatedTimeMethod;
        /**
         * float: an unset speed reads 0.0f, and dividing by it follows float rules rather than
         * throwing, e.g. 1000 / 0.0f gives Infinity and 0 / 0.0f gives NaN.
         */
        private float estimatedTaxiSpeed;
        private String proxyIP;
        /**
         * proxyIP is a String and proxyPort an Integer, so each can be null on its own; a missing
         * port yields null from getProxyPort(), not 0.
         */
        private Integer proxyPort;
        private String smartaxiUrl;
        private int loginType;
        private int promoTextMode;
        private boolean contactDriverEnabled;
        private int callCenterMode;
        private boolean campaignsEnabled;
        private String customerImgVec;
        private Integer customerImgVecSize;
        private boolean fbInviteEnabled;
        private int openScreenSaverInSeconds;
        private String promoTextColor;
        private boolean hideDriverCallsButton;
        private String mapquestKey;
        private String graphHopperMapId;
        private String mapsforgeMapId;
        private int showTaxiMeter;
        private String customerTutorialUrl;
        private int callMaxDistance;
        private int voiceMailEnable;
        private int countToAutoEnterTaxiStand;
        private Integer latestTrialVer;
        private String latestTrialUrl;
        private String timezone;
        private String postfixUrl;
        private Boolean citiesEnabled;
        private Integer flagActions;
        private boolean smsCallEnabled;
        private int payPalHereMode;
        /**
         * Kept apart from serverIp and serverUri; nothing here derives one from the other, so
         * either may be null while the other is set.
         */
        private String serveripv6;
        private String serverUriIpv6;
        private Integer serverRegion;
        private Integer switchAppOnStandLimit;
        private Boolean enableAutoArrive;
        private Integer passengerDestMode;
        /**
         * Last field; boxed like its neighbours, so it reads null when unset.
         */
        private Integer driverPosInterval;

        public int getServerId() {
            return serverId;
        }

        public Integer getAppId() {
            return appId;
        }

        public String getServerName() {
            return serverName;
        }

        public String getServerIp() {
            return serverIp;
        }

        public int getServerPort() {
            return serverPort;
        }

        public String getUserPrefix() {
            return userPrefix;
        }

        public String getTvId() {
            return tvId;
        }

        public String getTvPass() {
            return tvPass;
        }

        public Integer getDeviceOffset() {
            return deviceOffset;
        }

        public Integer getMaxTaxiActivate() {
            return maxTaxiActivate;
        }

        public Long getExpireTimeStamp() {
            return expireTimeStamp;
        }

        public Integer getIntervalTime() {
            return intervalTime;
        }

        public Integer getLogAngle() {
            return logAngle;
        }

        public Integer getLogDistance() {
            return logDistance;
        }

        public Integer getLatestVer() {
            return latestVer;
        }

        public String getLatestChangeLog() {
            return latestChangeLog;
        }

        public String getLatestUrl() {
            return latestUrl;
        }

        public String getWebServerUrl() {
            return webServerUrl;
        }

        public String getServerUri() {
            return serverUri;
        }

        public String getPromoText() {
            return promoText;
        }

        public String getCustomerAdv() {
            return customerAdv;
        }

        public Integer getCustomerAdvSize() {
            return customerAdvSize;
        }

        public Integer getSwitchToAppCustDist() {
            return switchToAppCustDist;
        }

        public String getCustomerImg() {
            return customerImg;
        }

        public Integer getCustomerImgSize() {
            return customerImgSize;
        }

        public Integer getCustomerColor() {
            return customerColor;
        }

        public String getSipServer() {
            return sipServer;
        }

        /**
         * Returns Integer, so int port = getSipPort(); throws NullPointerException when sipPort is
         * unset, whereas getServerPort() would return 0.
         */
        public Integer getSipPort() {
            return sipPort;
        }

        public String getSipCenterExt() {
            return sipCenterExt;
        }

        public Integer getMaximumTaxiNo() {
            return maximumTaxiNo;
        }

        public Boolean getSupportsTracking() {
            return supportsTracking;
        }

        public String getActivationEmailTitle() {
            return activationEmailTitle;
        }

        public String getCustomHtmlFolder() {
            return customHtmlFolder;
        }

        public int getDefaultGeoX() {
            return defaultGeoX;
        }

        public int getDefaultGeoY() {
            return defaultGeoY;
        }

        public String getDateFormat() {
            return dateFormat;
        }

        public String getDistanceUnits() {
            return distanceUnits;
        }

        public String getCurrency() {
            return currency;
        }

        /**
         * Returns the boxed value as stored, so callers see three states, null, TRUE or FALSE,
         * rather than two.
         */
        public Boolean getPaymentEnabled() {
            return paymentEnabled;
        }

        public String getPaypalVendorId() {
            return paypalVendorId;
        }

        public String getDefaultCountry() {
            return defaultCountry;
        }

        public String getDefaultLanguage() {
            return defaultLanguage;
        }

        /**
         * Returns the stored Object reference without copying it, so a change a caller makes
         * through that reference is seen by every other holder.
         */
        public Object getPhoneCentersArray() {
            return phoneCentersArray;
        }

        public String getAuthenticationType() {
            return authenticationType;
        }

        public long getLastUpdateTimeStamp() {
            return lastUpdateTimeStamp;
        }

        public String getTipsArray() {
            return tipsArray;
        }

        public Boolean getCallCenterGetCost() {
            return callCenterGetCost;
        }

        public Integer getCancelCallTimeout() {
            return cancelCallTimeout;
        }

        public Object getVehicleTypesArray() {
            return vehicleTypesArray;
        }

        public Boolean getRatingEnabled() {
            return ratingEnabled;
        }

        public String getClaimDurations() {
            return claimDurations;
        }

        public String getPaypalVendorIDLive() {
            return paypalVendorIDLive;
        }

        /**
         * Uses the is prefix because the field is a primitive boolean; the Boolean fields use get
         * instead, e.g. getPaymentEnabled().
         */
        public boolean isPaypalLive() {
            return paypalLive;
        }

        public int getWithCustomerTimeout() {
            return withCustomerTimeout;
        }

        public Object getPrivateInfoArray() {
            return privateInfoArray;
        }

        public String getAppleCertFname() {
            return appleCertFname;
        }

        public String getAppleCertPass() {
            return appleCertPass;
        }

        public boolean isServerActive() {
            return serverActive;
        }

        /**
         * Like getLastUpdateTimeStamp(), returns a primitive long and so yields 0, never null,
         * when unset.
         */
        public long getPredefinedMessagesLastUpdate() {
            return predefinedMessagesLastUpdate;
        }

        public String getPredefinedMessagesUrl() {
            return predefinedMessagesUrl;
        }

        public int getMinMinutesForAppointment() {
            return minMinutesForAppointment;
        }

        public Integer getTmcType() {
            return tmcType;
        }

        public Boolean getCanDisableAdv() {
            return canDisableAdv;
        }

        public int getTaxiStandsRefreshTimeout() {
            return taxiStandsRefreshTimeout;
        }

        public Integer getFirstStageCallResponse() {
            return firstStageCallResponse;
        }

        public boolean isHideCancelButton() {
            return hideCancelButton;
        }

        public int getChangeTaxiStandMode() {
            return changeTaxiStandMode;
        }

        public boolean isTakePhotoOnAlarm() {
            return takePhotoOnAlarm;
        }

        public int getBluetoothFlagOptions() {
            return bluetoothFlagOptions;
        }

        public int getShowAppointments() {
            return showAppointments;
        }

        public int getAutoQuestCall() {
            return autoQuestCall;
        }

        public String getHereAppId() {
            return hereAppId;
        }

        public String getHereAppCode() {
            return hereAppCode;
        }

        public int getAllowsMessageToCustomer() {
            return allowsMessageToCustomer;
        }

        public int getFirstRadius() {
            return firstRadius;
        }

        public boolean isRequirePassword() {
            return requirePassword;
        }

        public int getCanDriverChangePhoto() {
            return canDriverChangePhoto;
        }

        public int getMonitorDistanceToCustomer() {
            return monitorDistanceToCustomer;
        }

        public String getGooglePushSenderID() {
            return googlePushSenderID;
        }

        public String getGooglePushAppID() {
            return googlePushAppID;
        }

        public int getEstimatedTimeMethod() {
            return estimatedTimeMethod;
        }

        public float getEstimatedTaxiSpeed() {
            return estimatedTaxiSpeed;
        }

        public String getProxyIP() {
            return proxyIP;
        }

        public Integer getProxyPort() {
            return proxyPort;
        }

        public String getSmartaxiUrl() {
            return smartaxiUrl;
        }

        public int getLoginType() {
            return loginType;
        }

        public int getPromoTextMode() {
            return promoTextMode;
        }

        public boolean isContactDriverEnabled() {
            return contactDriverEnabled;
        }

        public int getCallCenterMode() {
            return callCenterMode;
        }

        public boolean isCampaignsEnabled() {
            return campaignsEnabled;
        }

        public String getCustomerImgVec() {
            return customerImgVec;
        }

        public Integer getCustomerImgVecSize() {
            return customerImgVecSize;
        }

        public boolean isFbInviteEnabled() {
            return fbInviteEnabled;
        }

        public int getOpenScreenSaverInSeconds() {
            return openScreenSaverInSeconds;
        }

        public String getPromoTextColor() {
            return promoTextColor;
        }

        public boolean isHideDriverCallsButton() {
            return hideDriverCallsButton;
        }

        public String getMapquestKey() {
            return mapquestKey;
        }

        public String getGraphHopperMapId() {
            return graphHopperMapId;
        }

        public String getMapsforgeMapId() {
            return mapsforgeMapId;
        }

        public int getShowTaxiMeter() {
            return showTaxiMeter;
        }

        public String getCustomerTutorialUrl() {
            return customerTutorialUrl;
        }

        public int getCallMaxDistance() {
            return callMaxDistance;
        }

        public int getVoiceMailEnable() {
            return voiceMailEnable;
        }

        public int getCountToAutoEnterTaxiStand() {
            return countToAutoEnterTaxiStand;
        }

        public Integer getLatestTrialVer() {
            return latestTrialVer;
        }

        public String getLatestTrialUrl() {
            return latestTrialUrl;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getPostfixUrl() {
            return postfixUrl;
        }

        public Boolean getCitiesEnabled() {
            return citiesEnabled;
        }

        public Integer getFlagActions() {
            return flagActions;
        }

        public boolean isSmsCallEnabled() {
            return smsCallEnabled;
        }

        public int getPayPalHereMode() {
            return payPalHereMode;
        }

        /**
         * Returns the field named with a lowercase ipv6, separately from getServerIp(); the two
         * are independent, so one may be set while the other is null.
         */
        public String getServeripv6() {
            return serveripv6;
        }

        public String getServerUriIpv6() {
            return serverUriIpv6;
        }

        public Integer getServerRegion() {
            return serverRegion;
        }

        public Integer getSwitchAppOnStandLimit() {
            return switchAppOnStandLimit;
        }

        public Boolean getEnableAutoArrive() {
            return enableAutoArrive;
        }

        public Integer getPassengerDestMode() {
            return passengerDestMode;
        }

        /**
         * Like every getter in this class it returns the field without validation, so a null or
         * negative value reaches the caller unchanged.
         */
        public Integer getDriverPosInterval() {
            return driverPosInterval;
        }
    }

    /**
     * Nothing inside ServerInfo assigns response, so getResponse() returns null on an instance
     * that was never filled; check it before calling any getter on the result.
     */
    private ServerInfoResponse response;

    public ServerInfoResponse getResponse() {
        return response;
    }

}
