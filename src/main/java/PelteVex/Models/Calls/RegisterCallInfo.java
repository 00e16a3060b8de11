/*
 * Holds the input for registering a call: when and from which phone it came, the pickup road,
 * municipality and coordinates, the destination and its coordinates, vehicle, taxi and passenger
 * counts, flight and airport details, tip, remote status fields, estimated and final cost, payment
 * method and optional callID, appID and poiID. Every field is a plain value with one getter and
 * one setter that store it without checks, so each holds what was last set or its default.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.PaymentMethod;

public class RegisterCallInfo{
	/**
	 * Both a date string and a boxed timestamp are kept, both start null, and nothing here keeps
	 * them in step.
	 */
	private String callDate;
	private Long callTimeStamp;
	private String callerPhone = "";
	// Caller's country code (e.g. gr, uk, us)
	private String countryCode = "";
	// Requested pickup road name
	private String roadName = "";
	private String municipality = "";
	// Requested pickup road number ('0' if not provided)
	private int roadNo = 0;
	
	private String comments = "";
	
	/**
	 * Coordinates default to 0.00, so an unset point reads as 0,0 rather than as missing; setters
	 * store any double without a range check.
	 */
	private double longitude = 0.00;
	private double latitude = 0.00;
	
	private int line = 0;
	
	private String lang = "";
	
	private String callCenter = "";
	
	/**
	 * vehType starts at 0 while taxisNo and passengersNo start at 1; setters accept 0 or negative
	 * values unchanged.
	 */
	private int vehType = 0;
	private int taxisNo = 1;
	private String destination = "";
	private String customerName = "";
	/**
	 * -1 marks a customer id never set, while userId below starts at 0.
	 */
	private int customerId = -1;
	private boolean byPassZone = false;
	private int userId = 0;
	private double destLongitude = 0.00;
	private double destLatitude = 0.00;
	private int passengersNo = 1;
	private int resultType = 0;
	/**
	 * Starts at 0, not -1 as customerId does, so 0 is the unset value here.
	 */
	private int reservationId = 0;
	
	private String dev = "";
	
	private int callType = 0;
	
	private String flightInfo = "";
	private String airportInfo = "";
	private String terminal = "";
	
	/**
	 * tip and tipPrc are stored separately; nothing here derives one from the other.
	 */
	private double tip = 0.00;
	private double tipPrc = 0.00;
	
	/**
	 * The remote fields start at 0, an empty error and -1 ids; remoteCallId and
	 * remoteServergroupId use -1 as their unset value.
	 */
	private int remoteStatus = 0;
	private String remoteError = "";
	private int remoteCallId = -1;
	private int remoteServergroupId = -1;
	
	/**
	 * These two fields start with a capital letter unlike the rest, so any mapping by field name
	 * sees CostEstimated and CostFinal as keys.
	 */
	private double CostEstimated = 0.00;
	private double CostFinal = 0.00;
	
	/**
	 * Defaults to Cash; setPaymentMethod accepts null and would replace it.
	 */
	private PaymentMethod paymentMethod = PaymentMethod.Cash;
	
	/**
	 * Boxed and null until set, so getCallID, getAppID and getPoiID can return null; unboxing one
	 * to int without a check throws NullPointerException.
	 */
	private Integer callID = null;
	private Integer appID = null;
	private Integer poiID = null;
	
	public String getCallDate() {
		return callDate;
	}
	/**
	 * Stores the string as given with no parsing or format check.
	 */
	public void setCallDate(String callDate) 
	{
		this.callDate = callDate;
	}
	public Long getCallTimeStamp() {
		return callTimeStamp;
	}
	/**
	 * Accepts null, which returns the timestamp to its unset state.
	 */
	public void setCallTimeStamp(Long callTimeStamp) {
		this.callTimeStamp = callTimeStamp;
	}
	
	/**
	 * The semicolons after these method bodies are empty declarations that Java allows in a class
	 * body and have no effect.
	 */
	public String getCallerPhone() 		{			return callerPhone;	 };
	
	public void setCallerPhone(String callerPhone) {		this.callerPhone = callerPhone;		};
	
	public String getCountryCode() 		{			return countryCode;		};
	
	public void setCountryCode(String countryCode) {		this.countryCode = countryCode;		}
	
	public String getRoadName() 		{			return roadName;			};
	
	public void setRoadName(String roadName) {		this.roadName = roadName;			};
	public String getMunicipality() 	{			return municipality;	     };
	
	public void setMunicipality(String municipality) {		this.municipality = municipality;	}
	
	public int getRoadNo() 				{			return roadNo;			};
	
	public void setRoadNo(int roadNo) { 		this.roadNo = roadNo;			}
	
	public String getComments() 		{			return comments;			};
	
	public void setComments(String comments) { 		this.comments = comments;			}
	
	public double getLongitude() 		{			return longitude;			};
	
	public void setLongitude(double longitude) {		this.longitude = longitude;			}
	
	public double getLatitude()			{			return latitude;			};
	
	public void setLatitude(double latitude) {	this.latitude = latitude;			}
	
	public int getLine() 				{			return line;				};
	
	public void setLine(int line) 		{		this.line = line;				}
	
	public String getLang() 			{			return lang;				};
	
	public void setLang(String lang) 	{	this.lang = lang;		}
	
	public String getCallCenter() 		{			return callCenter;			};
	
	public void setCallCenter(String callCenter) 	{	this.callCenter = callCenter;		}
	
	public int getVehType() 			{			return vehType;				};
	
	public void setVehType(int vehType) {			this.vehType = vehType;				};
	
	public int getTaxisNo() 			{			return taxisNo;				}
	
	/**
	 * No range check: 0 or a negative count is stored as given.
	 */
	public void setTaxisNo(int taxisNo) { 			this.taxisNo = taxisNo;				};
	
	public String getDestination() 		{			return destination;			}
	
	public void setDestination(String destination) {			this.destination = destination;			};
	
	public String getCustomerName() 	{			return customerName;		};
	
	public void setCustomerName(String customerName) {		this.customerName = customerName;	};
	
	public int getCustomerId() 			{		return customerId;				};
	
	public void setCustomerId(int customerId) { this.customerId = customerId;				};
	
	public boolean isByPassZone() 		{			return byPassZone;			};
	
	public void setByPassZone(boolean byPassZone) { this.byPassZone = byPassZone;				};
	
	public int getUserId() 				{			return userId;				};
	
	public void setUserId(int userId) 	{		this.userId = userId;				};
	
	public double getDestLongitude() 	{			return destLongitude;		};
	
	public void setDestLongitude(double destLongitude) { this.destLongitude = destLongitude;		}
	
	public double getDestLatitude() 	{  			return destLatitude;		};
	
	public void setDestLatitude(double destLatitude) {		this.destLatitude = destLatitude;		}
	
	public int getPassengersNo() 		{	return passengersNo;	}
	
	/**
	 * Same as setTaxisNo, any int is stored without a check.
	 */
	public void setPassengersNo(int passengersNo) 		{		this.passengersNo = passengersNo;	}
	
	public int getResultType() 			{	return resultType;	}
	
	public void setResultType(int resultType) 			{		this.resultType = resultType;	 }
	
	public int getReservationId() 		{	return reservationId;	}
	
	public void setReservationId(int reservationId) 	{		this.reservationId = reservationId;		}
	
	public String getDev() 				{ return dev; }
	
	public void setDev(String dev) 		{	this.dev = dev;		}
	
	public int getCallType()			{	return callType;	}
	
	public void setCallType(int callType) 		{ 		this.callType = callType; 		}
	
	public String getFlightInfo() 		{		return flightInfo;	}
	
	public void setFlightInfo(String flightInfo) {		this.flightInfo = flightInfo;		}
	
	public String getAirportInfo()		{		return airportInfo;	}
	
	public void setAirportInfo(String airportInfo)		{	this.airportInfo = airportInfo;	}
	
	public String getTerminal() 		{	return terminal;	}
	
	public void setTerminal(String terminal) 		{	this.terminal = terminal;	}
	
	public double getTip() 				{	return tip;		}
	
	public void setTip(double tip) 		{	this.tip = tip;		}
	
	public double getTipPrc()			{  return tipPrc;	}
	
	public void setTipPrc(double tipPrc) 		{	this.tipPrc = tipPrc;		}
	
	public int getRemoteStatus() 		{	return remoteStatus;	}
	
	public void setRemoteStatus(int remoteStatus) 		{			this.remoteStatus = remoteStatus;		}
	
	public String getRemoteError() 		{			return remoteError;		}
	
	public void setRemoteError(String remoteError) 		{		this.remoteError = remoteError;		}
	
	public int getRemoteCallId() 		{			return remoteCallId;	}
	
	public void setRemoteCallId(int remoteCallId) {		this.remoteCallId = remoteCallId;	}
	
	public int getRemoteServergroupId() { return remoteServergroupId;	}
	
	public void setRemoteServergroupId(int remoteServergroupId) { this.remoteServergroupId = remoteServergroupId;}
	
	public double getCostEstimated() {return CostEstimated;}
	
	/**
	 * Assigns without this. because the parameter name differs in case from the field.
	 */
	public void setCostEstimated(double costEstimated) {CostEstimated = costEstimated;}
	
	public double getCostFinal() {return CostFinal;}
	
	public void setCostFinal(double costFinal) {CostFinal = costFinal;	}
	
	public PaymentMethod getPaymentMethod() { return paymentMethod; }
	
	public void setPaymentMethod(PaymentMethod paymentMethod) { this.paymentMethod = paymentMethod;}
	
	public Integer getCallID() { return callID; }
	/**
	 * Accepts null, which the boxed field holds as is.
	 */
	public void setCallID(Integer callID) { this.callID = callID;}
	
	public Integer getAppID() { return appID; }
	public void setAppID(Integer appID) { this.appID = appID;}
	
	public Integer getPoiID() { return poiID; }
	public void setPoiID(Integer poiID) { this.poiID = poiID;}
	
}
