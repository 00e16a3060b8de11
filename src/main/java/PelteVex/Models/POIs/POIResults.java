/*
 * Wraps a reply holding POI entries and can turn them into Favorite objects.
 */
package PelteVex.Models.POIs;

import PelteVex.Models.BaseResult;

import objects.Favorite;

public class POIResults extends BaseResult
{
	private POI_Response response;

	public POI_Response getResponse()
	{
		return response;
	}

	public class POI_Response
	{
		private POI[] poi;

		public POI[] getPoi()
		{
			return poi;
		}

		// Convert output to Favorite class
		public Favorite[] getFav()
		{
			// Builds one Favorite per POI in the same order; poi must not be null, and an empty
			// array gives an empty result.
			Favorite[] res = new Favorite[poi.length];
			for (int i = 0; i < poi.length; i++)
				res[i] = new Favorite(poi[i]);
			return res;
		}
	}

}
