package PelteVex.Models.Account;

/**
 * Body of Account/Register and Account/Update. Each caller fills only the fields of its case; the
 * others stay null and are left out of the request.
 */
public class RegisterInfo {
    private String email = null;
    private String firstname = null;
    private String surname = null;
    private String address = null;
    private String city = null;
    /**
     * ISO2 code of the country.
     */
    private String country = null;
    /**
     * Dial code without the "+".
     */
    private String countryCode = null;
    private String mobilePhone = null;
    /**
     * md5 of the password.
     */
    private String userPass = null;
    private String dev = null;
    private String lang = null;
    private String promoCode = null;
    /**
     * Register: 0, or 2 when SMS is not allowed for the prefix. Update: 0 for a mobile phone, 1 for
     * a landline.
     */
    private Integer responseType = null;
    /**
     * Boxed like responseType, so unset ids stay out of the request instead of going as 0.
     */
    private Integer referrerId = null;
    private Integer groupId = null;
    private Integer serverId = null;

    /**
     * Setters store the value as given; setting null takes the field out of the request again.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        // Nothing here strips a "+"; the caller must pass the bare dial code.
        this.countryCode = countryCode;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Expects the hash already; nothing here hashes the password.
     */
    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * Integer, not int, so the null default is left out; an int 0 would always be sent and read as
     * a choice.
     */
    public void setResponseType(Integer responseType) {
        this.responseType = responseType;
    }

    public void setReferrerId(Integer referrerId) {
        this.referrerId = referrerId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }
}
