package WebCallTaxiWS.Models;

/**
 * Reply of WebCallTaxiWS/ForgotPassword: 0 sent; 1 or -3 phone not found; 3 not found.
 */
public class ForgotPassword {
    /**
     * A missing key reads as 0, which means sent.
     */
    public int resultCode;
}
