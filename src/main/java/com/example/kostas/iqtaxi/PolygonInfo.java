/*
 * Plain data holder: its getters and setters store and return the fields unchanged, with no
 * validation or parsing.
 */
package com.example.kostas.iqtaxi;

public class PolygonInfo {
    /**
     * Read and written through getEnabled and setEnabled; being primitive, it defaults to false,
     * so getEnabled never returns null.
     */
    private boolean enabled_not;
    /**
     * Boxed, so it is null until setId is called, and getId can then return null.
     */
    private Integer id;
    private String priority;
    private String title;
    private String body;
    private String polyline;
    private String link;
    private String intent;
    /**
     * Dates are kept as raw strings; no format is checked in this class.
     */
    private String startDate;
    private String expireDate;
    private Double LatestVersion;
    private String LatestUrl;
    private String LatestPackageName;
    /**
     * Icon values are kept as strings; this class neither loads nor checks them.
     */
    private String small_icon;
    private String large_icon;

    public String getPolyline() {
        return this.polyline;
    }

    public String getIntent() {
        return this.intent;
    }

    public Integer getId() {
        return this.id;
    }

    public String getLink() {return this.link; }

    public String getBody() {return this.body; }

    public String getTitle() {return  this.title; }

    public String getExpireDate() {return this.expireDate; }

    public String getStartDate() {return this.startDate; }

    /**
     * Autoboxes the primitive field into a Boolean.
     */
    public Boolean getEnabled() {return this.enabled_not; }

    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    public void setIntent(String that){ this.intent = that; }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBody(String body) {this.body = body;}

    public void setTitle(String title) {this.title = title;}

    public void setLink(String link) {this.link = link;}

    public void setEnabled(boolean enabled_not) {this.enabled_not = enabled_not;}

    public void setExpireDate(String date) {this.expireDate = date; }

    public void setStartDate(String date) {this.startDate = date; }

    public void setPriority(String priority) {this.priority = priority; }

    public String getPriority() {return this.priority; }

    public void setLarge_icon(String large_icon) {this.large_icon = large_icon;}

    public void setSmall_icon(String small_icon) {this.small_icon = small_icon;}

    public String getSmall_icon() {return small_icon; }

    public String getLarge_icon() {return large_icon; }
}
