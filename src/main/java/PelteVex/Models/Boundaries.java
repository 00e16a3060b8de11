package PelteVex.Models;

/**
 * Box (in degrees) a pickup must lie in; the app reads these keys back from the saved profile.
 */
public class Boundaries {
    /**
     * No accessors: only reflection, as in JSON mapping, fills or reads these.
     */
    private double north;
    private double west;
    private double east;
    private double south;
}
