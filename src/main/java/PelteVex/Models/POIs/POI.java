package PelteVex.Models.POIs;

import objects.Favorite;

/**
 * A stored place of the user. Coordinates are in degrees; categoryId is 0 work, 1 home, 2 general.
 * An id of -1 asks the server to create a new entry.
 */
public class POI
{
	private long	id					= -1;
	private double	lat					= 0;
	private double	lng					= 0;
	private String	description			= "";
	private String	address				= "";
	private int		categoryId			= Favorite.FavoriteType.GENERAL.getId();
	/**
	 * Milliseconds since the epoch.
	 */
	private long	creationTimeStamp	= 0;

	/**
	 * Keeps all defaults for instances built by reflection, as in JSON parsing.
	 */
	private POI()
	{
	}

	/**
	 * id stays -1, so the entry is created anew; creationTimeStamp stays 0.
	 */
	public POI(Favorite favorite)
	{
		lat = favorite.getLatitude();
		lng = favorite.getLongitude();
		description = favorite.getDescription();
		address = favorite.getAddress();
		categoryId = favorite.getType().getId();
	}

	/**
	 * For an entry the server already holds, pass its id instead of -1.
	 */
	public POI(Favorite favorite, long id)
	{
		this(favorite);
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	public String getDescription()
	{
		return description;
	}

	public String getAddress()
	{
		return address;
	}

	public int getCategoryId()
	{
		return categoryId;
	}

	public long getCreationTimeStamp()
	{
		return creationTimeStamp;
	}
}
