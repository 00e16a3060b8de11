package misc;

import android.content.Context;
import android.util.Patterns;

/**
 * Checks for text typed into forms; each returns false for null instead of throwing.
 */
public class CheckIfValidText {

    public static boolean isValidEmailAddress(String email) {
        // The null check comes first because Pattern.matcher(null) throws.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*
    * the number without its dial prefix: digits only, 6 to 15 of them
    */
    public static boolean isValidMobile(String mobile) {
        // matches() needs the whole string to fit, so a leading plus sign or any space fails.
        return mobile != null && mobile.matches("[0-9]{6,15}");
    }

    /*
    * true when the field holds text other than blanks; callers go on only when every field
    * gives true
    */
    public static boolean is_empty_field(Context context, String text) {
        return text != null && text.trim().length() > 0;
    }
}
