package WebPayments.Models;

/**
 * Reply of WebPayments/GetTimeServer: the payments server's time, as text.
 */
public class TimeServer {
    /**
     * Left as text; nothing here parses it, and a missing key leaves it null.
     */
    public String time;
}
