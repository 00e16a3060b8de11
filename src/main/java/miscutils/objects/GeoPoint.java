package miscutils.objects;

/**
 * A point of a trip route. The app declares arrays of it but reads no member yet.
 */
public class GeoPoint {
}
