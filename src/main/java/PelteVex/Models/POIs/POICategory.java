package PelteVex.Models.POIs;

/**
 * One entry of the POI categories reply. Nothing in the app reads its fields yet.
 */
public class POICategory
{
}
