/*
 * Wraps a reply carrying an array of POI categories; the response and the array stay null until
 * filled from outside.
 */
package PelteVex.Models.POIs;

import PelteVex.Models.BaseResult;

public class POICategoriesResult extends BaseResult
{
	private POICategories_Response response;

	public POICategories_Response getResponse()
	{
		return response;
	}

	public class POICategories_Response
	{
		private POICategory[] categories;

		public POICategory[] getCategories()
		{
			return categories;
		}
	}
}
