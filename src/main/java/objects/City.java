/*
 * Holds one city's contact details and which contact channels it supports, and serializes them
 * through its own writeObject and readObject pair. Both methods handle the eight fields in one
 * fixed order (four strings, two booleans, the URL, then the integer), so a field added, removed
 * or reordered must be changed in both methods together, or older and newer streams will misread
 * each other.
 */
package objects;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class City implements Serializable {

    private String CityID;
    private String Name;
    private String Phone;
    private String Email;
    private Boolean support_sms;
    private Boolean support_internet;
    private String contact_url;
    private Integer support_contact;

    public City(String cityID, String name, String phone, String email, Boolean support_sms, Boolean support_internet, String contact_url, Integer support_contact) {
        CityID = cityID;
        Name = name;
        Phone = phone;
        Email = email;
        this.support_sms = support_sms;
        this.support_internet = support_internet;
        this.contact_url = contact_url;
        this.support_contact = support_contact;
    }

    /**
     * Custom Java serialization hook; the default field serialization is not used. The two Boolean
     * flags are unboxed by writeBoolean, so both must be non-null before an instance is
     * serialized.
     */
    private void writeObject(ObjectOutputStream os) throws IOException {
        os.writeObject(CityID);
        os.writeObject(Name);
        os.writeObject(Phone);
        os.writeObject(Email);
        // Written as primitives, unlike the object fields, so readObject must use readBoolean at
        // the same position.
        os.writeBoolean(support_sms);
        os.writeBoolean(support_internet);
        os.writeObject(contact_url);
        // Written as an object, so a null support_contact survives the round trip, while the two
        // flags above cannot be null.
        os.writeObject(support_contact);
    }

    /**
     * Mirror of writeObject: each read must match the type and position of the matching write.
     */
    private void readObject(ObjectInputStream os) throws IOException, ClassNotFoundException {
        CityID = (String) os.readObject();
        Name = (String) os.readObject();
        Phone = (String) os.readObject();
        Email = (String) os.readObject();
        // After deserialization both flags are always non-null, since readBoolean yields a
        // primitive.
        support_sms = os.readBoolean();
        support_internet = os.readBoolean();
        contact_url = (String) os.readObject();
        support_contact = (Integer) os.readObject();
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public Boolean getSupport_sms() {
        return support_sms;
    }

    public void setSupport_sms(Boolean support_sms) {
        this.support_sms = support_sms;
    }

    public Boolean getSupport_internet() {
        return support_internet;
    }

    public void setSupport_internet(Boolean support_internet) {
        this.support_internet = support_internet;
    }

    public String getContact_url() {
        return contact_url;
    }

    public void setSupport_contact(Integer support_contact) {
        this.support_contact = support_contact;
    }

    public Integer getSupport_contact() {
        return support_contact;
    }

    public void setContact_url(String contact_url) {
        this.contact_url = contact_url;
    }
}
