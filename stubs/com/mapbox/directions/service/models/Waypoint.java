// Stand-in for Mapbox Directions' com.mapbox.directions.service.models.Waypoint: a longitude/latitude pair.
package com.mapbox.directions.service.models;

public class Waypoint {
    private final double longitude;
    private final double latitude;

    public Waypoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
