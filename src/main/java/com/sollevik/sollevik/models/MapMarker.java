/*
 * Holds one map point parsed from JSON, with Gson field names mapping the snake_case keys, and
 * feeds it to marker clustering through getPosition. Latitude and longitude are kept as strings
 * and parsed on each call, so Google Maps and Mapbox LatLng values and distances all come from the
 * same two fields. Several optional text getters turn an empty string into null, and kind selects
 * both the list icon and the map pin drawable.
 */
package com.sollevik.sollevik.models;

import android.location.Location;

import com.sollevik.sollevik.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.List;

public class MapMarker implements ClusterItem {
    /**
     * Separate from serverId, which receives the JSON key id; this id is set by the constructor
     * and returned by getId.
     */
    @Expose(serialize = false, deserialize = false) @SerializedName("") public int id;
    @SerializedName("id") public int serverId;
    @SerializedName("crag_id") public int cragId;
    /**
     * Each coordinate must hold a decimal number, since a non-numeric value makes
     * Double.parseDouble throw NumberFormatException wherever it is parsed.
     */
    @SerializedName("latitude") public String lat;
    @SerializedName("longitude") public String lng;
    public String name;
    public String address;
    public String info;
    public String kind;
    @SerializedName("url_bookingcom") public String bookingComUrl;
    @SerializedName("url_airbnb") public String airbnbUrl;
    @SerializedName("url_otherbooking") public String otherBookingUrl;
    public String link;
    public String email;
    @SerializedName("gym_opening_hours") public String gymOpeningHours;
    @SerializedName("tracking_url") public String trackingUrl;
    @SerializedName("website_tracking_url") public String websiteTrackingUrl;
    @SerializedName("distance_to_crag") public String distanceToCrag;
    public List<Photo> photos;

    public MapMarker(int id, int serverId, int cragId, String lat, String lng, String kind, String info) {
        this.id = id;
        this.serverId = serverId;
        this.cragId = cragId;
        this.lat = lat;
        this.lng = lng;
        this.kind = kind;
        this.info = info;
    }

    /**
     * Wraps both points in Location objects to use Android's distance calculation, which returns
     * metres. lat and lng are not null-checked here, so a null makes Double.parseDouble throw
     * NullPointerException.
     */
    public double distanceTo(LatLng latLng) {
        Location location1 = new Location("gps");
        Location location2 = new Location("gps");
        location1.setLatitude(Double.parseDouble(lat));
        location1.setLongitude(Double.parseDouble(lng));
        location2.setLatitude(latLng.latitude);
        location2.setLongitude(latLng.longitude);
        return location1.distanceTo(location2);
    }

    /**
     * Empty becomes null here and in the other text getters that share this test, so callers only
     * need to check for null.
     */
    public String getAddress() {
        return address != null && !address.isEmpty() ? this.address : null;
    }

    public int getCragId() {
        return cragId;
    }

    public String getDistanceToCrag() {
        return  (distanceToCrag != null && !distanceToCrag.isEmpty()) ? distanceToCrag : null;
    }

    public String getEmail() {
        return email != null && !email.isEmpty() ? this.email : null;
    }

    public String getGymOpeningHours() {
        return (gymOpeningHours != null && !gymOpeningHours.isEmpty()) ? gymOpeningHours : null;
    }

    /**
     * kind must be non-null, as a switch on a null String throws NullPointerException. Any other
     * kind returns 0, which is not a valid drawable id.
     */
    public int getIconResource() {
        switch (kind) {
            case "accommodation":
                return R.drawable.ic_accommodation;
            case "climbing_shop":
                return R.drawable.ic_shop;
            case "climbing_guide":
                return R.drawable.ic_instructor;
            case "gym":
                return R.drawable.ic_gym;
            default:
                return 0;
        }
    }

    public int getId() {
        return this.id;
    }

    public String getInfo() {
        return info != null && !info.isEmpty() ? this.info : null;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Takes the first non-empty value of bookingComUrl, airbnbUrl and otherBookingUrl, in that
     * order. With forDisplay true it returns that field's label instead of the URL. So an empty
     * bookingComUrl with airbnbUrl set yields AIRBNB, or the Airbnb URL when forDisplay is false,
     * and the result is null if all three are empty.
     */
    public String getBookingUrl(boolean forDisplay) {
        if (bookingComUrl != null && !bookingComUrl.isEmpty()) return forDisplay ? "BOOKINGCOM" : bookingComUrl;
        else if (airbnbUrl != null && !airbnbUrl.isEmpty()) return forDisplay ? "AIRBNB" : airbnbUrl;
        else if (otherBookingUrl != null && !otherBookingUrl.isEmpty()) return forDisplay ? "OTHER" : otherBookingUrl;
        else return null;
    }

    public String getLink() {
        return link != null && !link.isEmpty() ? this.link : null;
    }

    public com.mapbox.mapboxsdk.geometry.LatLng getMapBoxLatLng() {
        return lat != null && lng != null ? new com.mapbox.mapboxsdk.geometry.LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : null;
    }

    public int getMapMarkerIconResource(boolean highlighted) {
        switch (kind) {
            case "accommodation":
                return highlighted ? R.drawable.map_marker_accommodation_highlight : R.drawable.map_marker_accommodation;
            case "climbing_shop":
                return highlighted ? R.drawable.map_marker_shop_highlight : R.drawable.map_marker_shop;
            case "climbing_guide":
                return highlighted ? R.drawable.map_marker_instructor_highlight : R.drawable.map_marker_instructor;
            case "gym":
                return highlighted ? R.drawable.map_marker_gym_highlight : R.drawable.map_marker_gym;
            default:
                return 0;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Uses only the first photo; with no photos it returns an empty string rather than null.
     */
    public String getPhotoUri() {
        return photos != null && photos.size() > 0 ? photos.get(0).getGsonImageUrl("huge") : "";
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Position read by the clustering library; null when either coordinate string is null.
     */
    @Override
    public LatLng getPosition() {
        return lat != null && lng != null ? new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : null;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * The 19-character name Hotel Mountain View becomes Hotel Mountai…; name must be non-null.
     */
    public String getShortName() {
        return name.length() > 13 ? name.substring(0, 13) + "…" : name;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getWebsiteTrackingUrl() {
        return websiteTrackingUrl;
    }

    /**
     * Only lat is tested: null, empty, the text null and exactly 0.0 fail, while 0 or 0.00, or a
     * null lng, still pass.
     */
    public boolean hasPosition() {
        return (this.lat != null && !this.lat.isEmpty() && !this.lat.equals("null") && !this.lat.equals("0.0"));
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
