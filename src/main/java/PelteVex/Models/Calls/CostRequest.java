package PelteVex.Models.Calls;

/**
 * Container class for the arguments of Cost method. Coordinates in degrees, distance in km.
 */
public class CostRequest {
	private double startLat;
	private double startLng;
	private double endLat;
	private double endLng;
	/**
	 * Sent as given in km; nothing here derives it from the two points.
	 */
	private double distance;

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}
	public void setStartLng(double startLng) {
		this.startLng = startLng;
	}
	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}
	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
}
