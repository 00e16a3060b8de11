/*
 * Holds one area record as read-only values: an id, a city, contact details, two support flags and
 * several URLs. No constructor or setter assigns the fields, so they keep their initializers
 * unless filled by reflection, and each getter returns the stored value unchanged.
 */
package PelteVex.Models.Server;

public class Areas18300
{
    /**
     * An instance that was never filled reports id -1, empty strings rather than null, and false
     * for both flags, so -1 marks an id that was never set.
     */
    private int id = -1;
    private String city = "";
    private String phoneno = "";
    private String email = "";
    private boolean support_sms = false;
    private boolean support_internet = false;
    private String contact_us_url = "";
    private String support_contact_driver = "";
    private String logo_url = "";
    private String site_url = "";

    public int getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSupport_sms() {
        return support_sms;
    }

    public boolean isSupport_internet() {
        return support_internet;
    }

    public String getContact_us_url() {
        return contact_us_url;
    }

    public String getSupport_contact_driver() {
        return support_contact_driver;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getSite_url() {
        return site_url;
    }
}
