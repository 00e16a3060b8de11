package Smartaxi.Models;

/**
 * Reply of Smartaxi/AllowedSMS: whether passwords may be sent by SMS to numbers of a dial prefix.
 */
public class AllowedSMS {
    /**
     * A reply without this key reads as false, so SMS is not allowed.
     */
    public boolean allowed;

    public boolean isAllowed() {
        return allowed;
    }
}
