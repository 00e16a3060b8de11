/*
 * Holds the chosen country as process-wide static fields with no persistence, so the values last
 * only while the process lives and start as 0, null and false. The setters are static, while four
 * getters are instance methods that still read the same static fields, so every instance sees the
 * same country.
 */
package definitions;

public class CountrySelected {
    public static int country_index;
    public static String country_phone;
    public static String country_iso2;
    public static String country_thumb_url;
    /**
     * Changes only through setCountry_selected or direct assignment; nothing here ties it to
     * whether the other fields have been set.
     */
    public static boolean country_selected;
    public static String country_name;

    public static void setCountry_index(int country_index) {
        CountrySelected.country_index = country_index;
    }

    public static void setCountry_phone(String country_phone) {
        CountrySelected.country_phone = country_phone;
    }

    public static void setCountry_selected(boolean country_selected) {
        CountrySelected.country_selected = country_selected;
    }

    public static void setCountry_thumb_url(String country_thumb_url) {
        CountrySelected.country_thumb_url = country_thumb_url;
    }

    public static void setCountry_name(String country_name) {
        CountrySelected.country_name = country_name;
    }

    public static void setCountry_iso2(String country_iso2) {
        CountrySelected.country_iso2 = country_iso2;
    }

    public int getCountry_index() {
        return country_index;
    }

    public String getCountry_phone() {
        return country_phone;
    }

    public String getCountry_thumb_url() {
        return country_thumb_url;
    }

    public boolean isCountry_selected() {
        return country_selected;
    }

    public static String getCountry_name() {
        return country_name;
    }

    public static String getCountry_iso2() {
        return country_iso2;
    }
}
