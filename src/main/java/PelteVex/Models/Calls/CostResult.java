/*
 * Holds a cost reply whose response, null until filled, carries cost, currency and extraInfo;
 * extraInfo is typed Object, so callers must cast or inspect it.
 */
package PelteVex.Models.Calls;

import PelteVex.Models.BaseResult;

public class CostResult extends BaseResult {
	
	private Cost_Response response = null;
	
	public Cost_Response getResponse() {
		return response;
	}
	
	public class Cost_Response{
		private double cost = 0.00;
		private String currency = "";
		private Object extraInfo = null;
		
		public double getCost() {
			return cost;
		}
		public String getCurrency() {
			return currency;
		}
		public Object getExtraInfo() {
			return extraInfo;
		}	
		
		
		

	}

}
