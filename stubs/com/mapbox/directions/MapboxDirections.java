// Stand-in for Mapbox Directions' com.mapbox.directions.MapboxDirections: the route request the caller builds (it never sends it).
package com.mapbox.directions;

import com.mapbox.directions.service.models.Waypoint;

public class MapboxDirections {
    private final String accessToken;
    private final Waypoint origin;
    private final Waypoint destination;
    private final String profile;

    private MapboxDirections(Builder builder) {
        accessToken = builder.accessToken;
        origin = builder.origin;
        destination = builder.destination;
        profile = builder.profile;
    }

    public static class Builder {
        private String accessToken;
        private Waypoint origin;
        private Waypoint destination;
        private String profile;

        public Builder setAccessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder setOrigin(Waypoint origin) { this.origin = origin; return this; }
        public Builder setDestination(Waypoint destination) { this.destination = destination; return this; }
        public Builder setProfile(String profile) { this.profile = profile; return this; }

        public MapboxDirections build() {
            return new MapboxDirections(this);
        }
    }
}
