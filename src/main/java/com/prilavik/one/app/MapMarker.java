/*
 * Holds a map marker's position and title, plus the Maps SDK Marker drawn for it.
 */
package com.prilavik.one.app;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker {
    private LatLng position;
    private com.google.android.gms.maps.model.Marker icon;
    private String title;

    public LatLng getPosition() {
        return position;
    }

    public com.google.android.gms.maps.model.Marker getIcon() {
        return icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(com.google.android.gms.maps.model.Marker icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Two markers are equal when their titles and positions match, with null matching only null.
     * The icon is ignored, so a marker stays equal after its drawn Marker is replaced, and
     * hashCode combines the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof MapMarker)) return false;

        MapMarker marker = (MapMarker) obj;
        return (title == null ? marker.getTitle() == null : title.equals(marker.getTitle()))
                && (position == null ? marker.getPosition() == null : position.equals(marker.getPosition()));
    }

    @Override
    public int hashCode() {
        int result = title == null ? 0 : title.hashCode();
        return 31 * result + (position == null ? 0 : position.hashCode());
    }
}
