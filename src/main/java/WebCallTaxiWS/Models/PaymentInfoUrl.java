package WebCallTaxiWS.Models;

/**
 * Reply of WebCallTaxiWS/GetPaymentsUrl: the base URL of the payments site.
 */
public class PaymentInfoUrl {
    /**
     * Null when the reply lacks the key.
     */
    public String paymentsURL;
}
