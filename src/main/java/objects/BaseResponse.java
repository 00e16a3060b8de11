/*
 * Status holder: isSuccessful is true while result equals "OK" in any letter case, which is also
 * its starting value.
 */
package objects;

public class BaseResponse {
    private int resultCode;

    private String error;
    private String result = "OK";

    public boolean isSuccessful() {
        return result.equalsIgnoreCase("OK");
    }

    public String getError() {
        return error;
    }

}
