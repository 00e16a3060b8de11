package WebCallTaxiWS.Models;

/**
 * Reply of WebCallTaxiWS/GetDestinationMandatory: 0 the destination is optional at that pickup,
 * 1 it is required.
 */
public class DestinationMandatory {
    /**
     * Named as the reply's key; a missing key reads as 0, optional.
     */
    public int Mandatory;
}
