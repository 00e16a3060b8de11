/*
 * Holds the status and trip details of one call: its ids and timestamps, call and driver states,
 * driver and vehicle, fare parts, requested and real pickup and drop-off points, payment and
 * ratings. The two nested enums tie each state to a numeric code, and @SerializedName on each
 * constant lets Gson map a JSON value such as "10" to completedOk. Apart from callID,
 * reservationDate and realPickupDate, no field has a setter here, so values other than the
 * defaults can only arrive through reflection, such as Gson deserialization.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.PaymentMethod;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class CallStatusInfo extends JSONObject{
	/**
	 * Ids start at -1, so a value never supplied reads as -1 rather than 0.
	 */
	private int callID = -1;
	private int parentCallID = -1;
	private int reservationID = -1;
	
	/**
	 * Boxed Long, so a missing timestamp stays null; unboxing it to long without a check throws
	 * NullPointerException.
	 */
	private Long receivedTimeStamp = null;
	private Long reservationTimeStamp = null;
	
	/**
	 * Both states start at undefined, whose code is -1.
	 */
	private CallState callStatus = CallState.undefined;
	private CallState reservationStatus = CallState.undefined;
	private int driverId = -1;
	private String taxiNo = "";
	private int vehType = 0;
	private int callType = 0;
	
	private DriverState driverStatus = DriverState.none;
	
	/**
	 * Fare parts are kept apart and nothing here adds them into a total.
	 */
	private double cost = 0.00;
	private String currency = "EUR";
	private double parking = 0.00;
	private double waiting = 0.00;
	private double taxes = 0.00;
	private double tolls = 0.00;
	private double tip = 0.00;
	private int stops = 0;
	private int pax = 0;
	
	private String pickupAddress = "";
	private double pickupLat = 0.00;
	private double pickupLng = 0.00;
	
	/**
	 * No initializer, so null until filled, like realDropOffTimeStamp below.
	 */
	private Long realPickupTimeStamp;
	
	private double realPickupLat = 0.00;
	private double realPickupLng = 0.00;
	private String destination ="";
	private double destLat = 0.00;
	private double destLng = 0.00;
	
	private Long realDropOffTimeStamp;
	
	private double realDestLat = 0.00;
	private double realDestLng = 0.00;
	
	private String comments = "";
	private PaymentMethod paymentMethod = PaymentMethod.Cash;
	
	/**
	 * Boxed so an absent rating or poiID stays null; paymentStatus is boxed too but starts at 0.
	 */
	private Double ratingDriver = null;
	private Double ratingRide = null;
	private Integer poiID = null;
	private Integer paymentStatus = 0;
	
	/**
	 * Unlike realPickupDate and receivedDate, which start empty, reservationDate starts null.
	 */
	private String reservationDate;
	private String realPickupDate = "";
	private String receivedDate = "";
	
	
	public String getReceivedDate() {
		return receivedDate;
	}

	public String getReservationDate() {
		return reservationDate;
	}

	public void setReservationDate(String reservationDate) {
		this.reservationDate = reservationDate;
	}

	public String getRealPickupDate() { return realPickupDate; }

	public void setRealPickupDate(String realPickupDate) { this.realPickupDate = realPickupDate; }

	public void setCallID(int callID)
	{
		this.callID=callID;
	}
	
	public int getCallID()
	{
		return callID;
	}
	
	public int getParentCallID() {
		return parentCallID;
	}

	public int getReservationID() {
		return reservationID;
	}
	
	public Long getReceivedTimeStamp()
	{
		return receivedTimeStamp;
	}
	
	public Long getReservationTimeStamp()
	{
		return reservationTimeStamp;
	}
	
	public CallState getCallStatus() {
		return callStatus;
	}

	public CallState getReservationStatus() {
		return reservationStatus;
	}

	public int getDriverId() {
		return driverId;
	}

	public String getTaxiNo() {
		return taxiNo;
	}

	public int getVehType() {
		return vehType;
	}

	public int getCallType() {
		return callType;
	}

	public DriverState getDriverStatus() {
		return driverStatus;
	}

	public double getCost() {
		return cost;
	}

	public String getCurrency() {
		return currency;
	}

	public double getParking() {
		return parking;
	}

	public double getWaiting() {
		return waiting;
	}

	public double getTaxes() {
		return taxes;
	}

	public double getTolls() {
		return tolls;
	}

	public double getTip() {
		return tip;
	}

	public int getStops() {
		return stops;
	}

	public int getPax() {
		return pax;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public double getPickupLat() {
		return pickupLat;
	}

	public double getPickupLng() {
		return pickupLng;
	}

	public Long getRealPickupTimeStamp() {
		return realPickupTimeStamp;
	}

	public double getRealPickupLat() {
		return realPickupLat;
	}

	public double getRealPickupLng() {
		return realPickupLng;
	}

	public String getDestination() {
		return destination;
	}

	public double getDestLat() {
		return destLat;
	}

	public double getDestLng() {
		return destLng;
	}

	public Long getRealDropOffTimeStamp() {
		return realDropOffTimeStamp;
	}

	public double getRealDestLat() {
		return realDestLat;
	}

	public double getRealDestLng() {
		return realDestLng;
	}

	public String getComments() {
		return comments;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public Double getRatingDriver() {
		return ratingDriver;
	}

	public Double getRatingRide() {
		return ratingRide;
	}

	public Integer getPoiID() {
		return poiID;
	}
	
	public Integer getPaymentStatus() {
		return paymentStatus;
	}

	/**
	 * Codes are not contiguous: a JSON value "30" becomes cancelled and getId() then returns 30,
	 * while a value with no matching serialized name, such as "5", has no constant here.
	 */
	public  enum CallState {
		@SerializedName("-2") invalidID(-2),
		@SerializedName("-1") undefined(-1),
		@SerializedName("0") pending(0),
		@SerializedName("1") inProcess(1),
		@SerializedName("10") completedOk(10),
		@SerializedName("20") noCarsFound(20),
		@SerializedName("30") cancelled(30);
		
		int id;
		
		CallState(int id)
		{
			this.id=id;
		}
		
		/**
		 * Returns the same number that the constant's serialized name carries, e.g. 20 for
		 * noCarsFound.
		 */
		public int getId()
		{
			return id;
		}
	}
	
	/**
	 * Codes run 0 to 4 and then jump to 9 for paymentRegistered; none (0) is the default
	 * driverStatus above.
	 */
	public enum DriverState {
		@SerializedName("0") none(0),
		@SerializedName("1") onRoute(1),
		@SerializedName("2") arrived(2),
		@SerializedName("3") pickedUp(3),
		@SerializedName("4")droppedOff(4),
		@SerializedName("9") paymentRegistered(9);	
		
		int id;
		DriverState(int id)
		{
			this.id=id;
		}
		
		public int getId()
		{
			return id;
		}
	}
	
}
