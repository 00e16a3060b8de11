/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, or an empty
 * string if MD5 is unavailable.
 */
package misc;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConvertToMd5 {

    public static String md5(String pswd) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input can hash differently on
            // devices with different defaults.
            digest.update(pswd.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String, left-padded to 32 characters
            StringBuilder hexString = new StringBuilder(new BigInteger(1, messageDigest).toString(16));
            // BigInteger drops leading zeros: a digest whose first byte is 0x0a prints as 31
            // characters and gets one "0" prepended.
            while( hexString.length() < 32 )
                hexString.insert(0, "0");
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
