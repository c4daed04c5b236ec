/*
 * Models a climbing sector that Gson fills from JSON and that the app also edits, keeping
 * coordinates as strings and converting them on demand into Google Maps or Mapbox LatLng objects.
 * The has* checks decide whether a coordinate or image is usable: null, empty, the text "null"
 * and, for coordinates, "0.0" all count as missing. The position getters parse without checking,
 * so callers must check hasPosition or hasEndPosition first. Every field takes part in equals and
 * hashCode.
 */
package com.sollevik.sollevik.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sector {


  /**
   * Separate from cragServerId, which Gson fills from the JSON key "crag_id"; this field has no
   * annotation and is set through setCragId.
   */
  public int cragId;

  @SerializedName("end_latitude")
  public String endLatitude;

  @SerializedName("end_longitude")
  public String endLongitude;

  /**
   * The JSON "id" key goes into serverId, not here. This field carries an empty serialized name
   * and Expose turned off in both directions.
   */
  @Expose(serialize = false, deserialize = false)
  @SerializedName("")
  public int id;

  public String kind;
  public String latitude;
  public String longitude;
  public String name;

  /**
   * When this list is non-empty, getTopos returns it instead of topos.
   */
  @SerializedName("premium_topo_images")
  public List<Topo> premiumTopos = new ArrayList<>();
  public int routeCount;
  public List<Route> routes;

  @SerializedName("crag_id")
  public int cragServerId;

  public String sectorImgUrl;

  @SerializedName("id")
  public int serverId;
  public int syncRequired;

  @SerializedName("topo_images")
  public List<Topo> topos = new ArrayList<>();

  public int topoCount;

  @SerializedName("updated_at")
  public int updatedAt;
  public int order;
  public boolean editable;
  public boolean deletable;

  public int getCragId() {
    return cragId;
  }

  public LatLng getEndPosition() {
    if (hasEndPosition()) {
      // Both strings go through Double.parseDouble, so an end longitude that is null or not
      // numeric throws even when hasEndPosition returned true.
      return new LatLng(Double.parseDouble(endLatitude), Double.parseDouble(endLongitude));
    }
    return null;
  }

  public int getId() {
    return id;
  }

  public String getKind() {
    return kind;
  }

  /**
   * Same parsing as getEndPosition, but builds the Mapbox LatLng type, which is why the type is
   * fully qualified next to the imported Google one.
   */
  public com.mapbox.mapboxsdk.geometry.LatLng getMapBoxEndPosition() {
    if (hasEndPosition()) {
      return new com.mapbox.mapboxsdk.geometry.LatLng(Double.parseDouble(endLatitude),
          Double.parseDouble(endLongitude));
    }
    return null;
  }

  public com.mapbox.mapboxsdk.geometry.LatLng getMapBoxPosition() {
    // No guard here: a null latitude throws NullPointerException and text such as "null" throws
    // NumberFormatException, so check hasPosition first.
    return new com.mapbox.mapboxsdk.geometry.LatLng(Double.parseDouble(latitude),
        Double.parseDouble(longitude));
  }

  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  public LatLng getPosition() {
    return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
  }

  public int getRouteCount() {
    return routeCount;
  }

  public List<Route> getRoutes() {
    return routes;
  }

  public String getSectorImgUrl() {
    return sectorImgUrl;
  }

  public int getServerId() {
    return serverId;
  }

  public String getShortName() {
    // Cuts to 13 characters plus an ellipsis, for example "North Face Wall Left" (20 characters)
    // becomes "North Face Wa…". A null name throws.
    if (name.length() > 13) {
      return name.substring(0, 13)+"…";
    } else {
      return name;
    }
  }

  public int getTopoCount() {
    return topoCount;
  }

  public List<Topo> getTopos() {
    // The premium list wins only when it is non-null and non-empty. Otherwise topos is returned as
    // stored, which is null after setTopos(null).
    if (premiumTopos != null && premiumTopos.size() > 0) {
      return premiumTopos;
    } else {
      return topos;
    }
  }

  public boolean hasEndPosition() {
    // Only the end latitude is tested. A stored "0.0", which setEndPosition(0.0, ...) produces,
    // counts as no end position.
    if (endLatitude == null || endLatitude.isEmpty() || endLatitude.equals("null") || endLatitude
        .equals("0.0")) {
      return false;
    } else
      return true;
  }

  public boolean hasPosition() {
    if (latitude == null || latitude.isEmpty() || latitude.equals("null") || latitude.equals("0.0")) {
      return false;
    } else
      return true;
  }

  public boolean hasSectorImg() {
    if (sectorImgUrl == null || sectorImgUrl.isEmpty() || sectorImgUrl.equals("null")) {
      return false;
    } else
      return true;
  }

  public void setCragId(int cragId) {
    this.cragId = cragId;
  }

  public void setEndPosition(Double latitude, Double longitude) {
    // Auto-unboxes the arguments, so a null Double throws. For example, setEndPosition(59.9, 10.7)
    // stores "59.9" and "10.7", which the getters parse back.
    this.endLatitude = Double.toString(latitude);
    this.endLongitude = Double.toString(longitude);
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setPosition(Double latitude, Double longitude) {
    this.latitude = Double.toString(latitude);
    this.longitude = Double.toString(longitude);
  }

  public void setRouteCount(int routeCount) {
    this.routeCount = routeCount;
  }

  public void setRoutes(List<Route> routes) {
    this.routes = routes;
  }

  public void setSectorImgUrl(String sectorImgUrl) {
    this.sectorImgUrl = sectorImgUrl;
  }

  public void setServerId(int serverId) {
    this.serverId = serverId;
  }

  public void setTopoCount(int topoCount) {
    this.topoCount = topoCount;
  }

  public void setTopos(List<Topo> topos) {
    this.topos = topos;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes means an instance of a subclass never equals a plain Sector.
    if (o == null || Sector.class != o.getClass()) return false;

    Sector sector = (Sector) o;

    // Sync state, timestamp and both id pairs are compared too, so two copies of the same server
    // sector differ once one is marked for sync or updated.
    if (cragServerId != sector.cragServerId) return false;
    if (syncRequired != sector.syncRequired) return false;
    if (updatedAt != sector.updatedAt) return false;
    if (id != sector.id) return false;
    if (serverId != sector.serverId) return false;
    if (cragId != sector.cragId) return false;
    if (routeCount != sector.routeCount) return false;
    if (topoCount != sector.topoCount) return false;
    if (order != sector.order) return false;
    if (editable != sector.editable) return false;
    if (deletable != sector.deletable) return false;
    if (routes != null ? !routes.equals(sector.routes) : sector.routes != null) return false;
    if (name != null ? !name.equals(sector.name) : sector.name != null) return false;
    if (kind != null ? !kind.equals(sector.kind) : sector.kind != null) return false;
    if (latitude != null ? !latitude.equals(sector.latitude) : sector.latitude != null)
      return false;
    if (longitude != null ? !longitude.equals(sector.longitude) : sector.longitude != null)
      return false;
    if (endLatitude != null ? !endLatitude.equals(sector.endLatitude) : sector.endLatitude != null)
      return false;
    if (endLongitude != null ? !endLongitude.equals(sector.endLongitude)
        : sector.endLongitude != null) return false;
    if (sectorImgUrl != null ? !sectorImgUrl.equals(sector.sectorImgUrl)
        : sector.sectorImgUrl != null) return false;
    if (topos != null ? !topos.equals(sector.topos) : sector.topos != null) return false;
    return premiumTopos != null ? premiumTopos.equals(sector.premiumTopos)
        : sector.premiumTopos == null;
  }

  @Override
  public int hashCode() {
    // Covers the same fields as equals, so equal sectors hash alike; a new field needs adding to
    // both. The fields are mutable, so changing one after the object is put into a hash-based
    // collection makes it unfindable there.
    int result = cragServerId;
    result = 31 * result + syncRequired;
    result = 31 * result + updatedAt;
    result = 31 * result + id;
    result = 31 * result + serverId;
    result = 31 * result + cragId;
    result = 31 * result + (routes != null ? routes.hashCode() : 0);
    result = 31 * result + routeCount;
    result = 31 * result + topoCount;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (kind != null ? kind.hashCode() : 0);
    result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (endLatitude != null ? endLatitude.hashCode() : 0);
    result = 31 * result + (endLongitude != null ? endLongitude.hashCode() : 0);
    result = 31 * result + (sectorImgUrl != null ? sectorImgUrl.hashCode() : 0);
    result = 31 * result + order;
    result = 31 * result + (editable ? 1 : 0);
    result = 31 * result + (deletable ? 1 : 0);
    result = 31 * result + (topos != null ? topos.hashCode() : 0);
    result = 31 * result + (premiumTopos != null ? premiumTopos.hashCode() : 0);
    return result;
  }

}
