/*
 * Holds one climbing area as read from server JSON by Gson, where each @SerializedName key fills
 * the field below it, and it doubles as a map cluster item. The per-type route counts decide which
 * marker icon the crag gets, via mostCommonType. Latitude and longitude are kept as strings and
 * parsed each time a distance, Google position or Mapbox position is asked for. Grade data comes
 * in two shapes: six per-grade counts that getGroupedGradeCountsString joins and
 * setGroupedGradeCounts(String) splits back into an array, and a histogram that getGradeCounts
 * builds from the sectors' routes. Topo limits apply only to non-premium crags, and equality
 * covers every instance field.
 */
package com.sollevik.sollevik.models;

import android.location.Location;

import com.sollevik.sollevik.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import app.crag.Constants;
import app.grade.MapHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * ClusterItem lets the Google Maps clustering utilities place this crag through getPosition.
 */
public class Crag implements ClusterItem {
    public String name;

    public String description;
    public String history;
    @SerializedName("access_info")
    public String accessInfo;
    @SerializedName("access_status")
    public String accessStatus;
    /**
     * Coordinates are strings, so every method that needs a number parses them; hasCoordinates is
     * the check to run first, because it treats null, empty and the literal text "null" as absent.
     */
    public String latitude;
    public String longitude;
    @SerializedName("sport_count")
    public int sportCount;
    @SerializedName("trad_n_p_count")
    public int tradCount;
    @SerializedName("boulder_count")
    public int boulderCount;
    @SerializedName("dws_count")
    public int dwsCount;
    @SerializedName("grade4_count")
    public int grade4Count;
    @SerializedName("grade5_count")
    public int grade5Count;
    @SerializedName("grade6_count")
    public int grade6Count;
    @SerializedName("grade7_count")
    public int grade7Count;
    @SerializedName("grade8_count")
    public int grade8Count;
    @SerializedName("grade9_count")
    public int grade9Count;
    @SerializedName("premium_topo_active")
    public boolean isPremium;
    @SerializedName("description_photo")
    public Photo descriptionPhoto;
    @SerializedName("history_photo")
    public Photo historyPhoto;
    /**
     * The JSON key "id" fills serverId, not id.
     */
    @SerializedName("id")
    public int serverId;
    /**
     * Its JSON name is "disable-id", so a server "id" never lands here; id is set only through
     * setId and is kept apart from serverId.
     */
    @Expose(deserialize = false, serialize = false)
    @SerializedName("disable-id")
    public int id;
    /**
     * Only routes starts as an empty list; the other lists stay null until JSON or a setter fills
     * them.
     */
    public List<Route> routes = new ArrayList<>();
    public List<Sector> sectors;
    public List<Photo> photos;
    @SerializedName("map_markers")
    public List<MapMarker> mapMarkers;
    public Photo photo;
    public int routeCount;
    public int ascentCount;
    public int syncRequired;
    public int offline;
    public int dataLevel;
    public List<ApproachPath> trails;
    public List<Product> products;
    @SerializedName("topo_images")
    public List<Topo> topoImages;
    @SerializedName("topo_items")
    public List<TopoItem> topoItems;
    @SerializedName("param_id")
    public String paramId;
    public boolean editable;
    public boolean deletable;
    public boolean suggestable;
    public boolean addable;
    @SerializedName("updated_at")
    public int updatedAt;
    public int localUpdatedAt;
    public List<PublicAscent> ticks;
    public int[] groupedGradeCounts;
    public List<CragLike> likes;
    @SerializedName("maintainer_team")
    public Team maintainerTeam;
    @SerializedName("maintenance_state")
    public MaintenanceState maintenanceState;
    @SerializedName("user_maintainership")
    public boolean userMaintainership;
    @SerializedName("free_topo_image_limit")
    public Integer topoImageLimit;
    @SerializedName("free_topo_item_limit")
    public Integer topoItemLimit;
    /**
     * Country and location arrive as JSON objects; getLocation reads only their "name" entries.
     */
    @SerializedName("country")
    public Map<String, String> apiCountry;
    @SerializedName("location")
    public Map<String, String> apiLocation;
    /**
     * Like id, this field sits under a name the server is not shown to send, so it is filled
     * through setLocation, and getLocation returns it ahead of the API maps.
     */
    @Expose(deserialize = false, serialize = false)
    @SerializedName("disable-location")
    public String location;
    /**
     * nearbyCrags holds full Crag objects from the JSON, while nearbyCragIds is a separate string
     * set only through its setter.
     */
    @SerializedName("related_crags")
    public List<Crag> nearbyCrags;
    public String nearbyCragIds;
    public Integer frontPagePhotoServerId;
    public Visibility visibility;
    public Integer pendingTeamMaintainership;
    public boolean contentSyncRequired;
    @SerializedName("likes_count")
    public int favCount;
    @SerializedName("in_review")
    public boolean inReview;

    /**
     * Gson builds instances through this no-argument constructor, so the field initializer for
     * routes still runs before the JSON values are applied.
     */
    public Crag() {
    }

    // Climb type with the highest count; on a tie the earlier checked type wins
    private Constants.ClimbType mostCommonType() {
        // Boulder is the starting answer, so a crag with all four counts at zero gets the boulder
        // type.
        Constants.ClimbType type = Constants.ClimbType.boulder;
        int max = boulderCount;
        // The comparisons are strict, so a later type must beat the current maximum outright;
        // boulder 3, trad 5, sport 5, dws 2 gives trad, because sport only ties.
        if (tradCount > boulderCount) {
            type = Constants.ClimbType.trad;
            max = tradCount;
        }
        if (sportCount > max) {
            type = Constants.ClimbType.sport;
            max = sportCount;
        }
        if (dwsCount > max) {
            // max is not updated here because dws is the last type compared.
            type = Constants.ClimbType.dws;
        }
        return type;
    }

    public int getFavCount() { return this.favCount; }
    public void setFavCount(int favCount) { this.favCount = favCount; }


    public int[] getGroupedGradeCounts() {
        return groupedGradeCounts;
    }
    /**
     * Parses a comma-separated list such as "1, 2,3" into [1, 2, 3], trimming each piece; any
     * piece that is not an integer, including an empty string, makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setGroupedGradeCounts(String commaSeparatedGradeCounts) {
        if (commaSeparatedGradeCounts != null) {
            // A string from getGroupedGradeCountsString has six values, so it parses back into six
            // buckets in grade4 to grade9 order; other strings give arrays of whatever length they
            // split into.
            String[] gradeStrings = commaSeparatedGradeCounts.split(",");
            int[] counts = new int[gradeStrings.length];
            for (int i=0; i < gradeStrings.length; i++) {
                counts[i] = Integer.parseInt(gradeStrings[i].trim());
            }
            groupedGradeCounts = counts;
        } else {
            // A null input gives six zero buckets, matching the length of the joined string,
            // rather than leaving the field null.
            groupedGradeCounts = new int[6];
        }

    }

    /**
     * Stores the caller's array reference as is, with no length check, so later changes to that
     * array show up here.
     */
    public void setGroupedGradeCounts(int[] groupedGradeCounts) {
        this.groupedGradeCounts = groupedGradeCounts;
    }


    public static enum Visibility {
        @SerializedName("public") PUBLIC,
        @SerializedName("team") TEAM,
        @SerializedName("demo") DEMO
    }

    /**
     * Gson maps JSON values through these tags, but setMaintenanceState(String) uses valueOf,
     * which needs the upper-case constant names.
     */
    public static enum MaintenanceState {
        @SerializedName("free") FREE,
        @SerializedName("premium_under_construction") PREMIUM_UNDER_CONSTRUCTION,
        @SerializedName("premium_published") PREMIUM_PUBLISHED

    }

    /**
     * Parses the stored strings into an android Location and measures from it to the given point;
     * a null coordinate string throws NullPointerException and a non-numeric one throws
     * NumberFormatException, so check hasCoordinates first.
     */
    public double distanceTo(LatLng coordinate) {
        Location a = new Location("gps");
        Location b = new Location("gps");
        a.setLatitude(Double.parseDouble(this.latitude));
        a.setLongitude(Double.parseDouble(this.longitude));
        b.setLatitude(coordinate.latitude);
        b.setLongitude(coordinate.longitude);
        // Location.distanceTo returns metres as a float, which is widened to double here.
        return(a.distanceTo(b));
    }

    /**
     * Double.toString unboxes its argument, so a null latitude or longitude throws
     * NullPointerException instead of clearing the field.
     */
    public void setCoordinates(Double latitude, Double longitude) {
        this.latitude = Double.toString(latitude);
        this.longitude = Double.toString(longitude);
    }

    public boolean hasCoordinates() {
        if ((latitude != null && !latitude.isEmpty() && !latitude.equals("null")) &&
            (longitude != null && !longitude.isEmpty() && !longitude.equals("null"))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same absence rule as hasCoordinates: null, empty and the text "null" all count as
     * missing.
     */
    public boolean hasAccessInfo() {
        return accessInfo != null && !accessInfo.isEmpty() && !accessInfo.equals("null");
    }

    public String getAccessInfo() {
        return accessInfo;
    }

    public String getAccessStatus() {
        return accessStatus;
    }

    public int getAscentCount() {
        return ascentCount;
    }

    public int getBoulderCount() {
        return boulderCount;
    }

    public int getDataLevel() {
        return dataLevel;
    }

    public String getDescription() {
        return description;
    }

    public Photo getDescriptionPhoto() {
        return descriptionPhoto;
    }

    public int getDwsCount() {
        return dwsCount;
    }

    public int getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLocalUpdatedAt() {
        return localUpdatedAt;
    }

    /**
     * Returns a resource name string, not an id, for the same type choice as getIconResource;
     * anything other than trad, sport or dws falls to the boulder name.
     */
    public String getMapBoxIconResource() {
        String resource;

        switch (mostCommonType()) {
            case trad:
                resource = "map_marker_trad";
                break;
            case sport:
                resource = "map_marker_sport";
                break;
            case dws:
                resource = "map_marker_dws";
                break;
            default:
                resource = "map_marker_boulder";
        }
        return resource;
    }

    public List<MapMarker> getMapMarkers() {
        return mapMarkers;
    }

    /**
     * Same parsing and failure rules as distanceTo, but builds a Mapbox LatLng instead of a Google
     * one.
     */
    public com.mapbox.mapboxsdk.geometry.LatLng getMapboxPosition() {
        return new com.mapbox.mapboxsdk.geometry.LatLng(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
    }

    public String getName() {
        return name;
    }

    public int getOffline() {
        return offline;
    }

    public String getParamId() {
        return paramId;
    }

    public Photo getPhoto() {
        return photo;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * The clustering code calls this for placement, so a crag without valid coordinate strings
     * throws here; filter on hasCoordinates before adding crags to a cluster manager.
     */
    @Override
    public LatLng getPosition() {
        return new com.google.android.gms.maps.model.LatLng(Double.parseDouble(this.latitude), Double.parseDouble(this.longitude));
    }

    /**
     * When no products are set, a new empty list is returned each time and not stored, so items
     * added to it are lost.
     */
    public List<Product> getProducts() {
        if (products == null) {
            return new ArrayList();
        }
        return products;
    }


    public int getRouteCount() {
        return routeCount;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    /**
     * Linear scan that returns the first sector with a matching id, or null if none matches; it
     * throws NullPointerException when sectors was never set.
     */
    public Sector getSectorById(int sectorId) {
        for (Sector s : sectors) {
            if (s.getId() == sectorId) {
                return s;
            }
        }
        return null;
    }


    public List<Sector> getSectors() {
        return sectors;
    }

    public int getServerId() {
        return serverId;
    }


    public int getSportCount() {
        return sportCount;
    }


    public List<Topo> getTopoImages() {
        return topoImages;
    }


    public List<TopoItem> getTopoItems() {
        return topoItems;
    }


    public int getTradCount() {
        return tradCount;
    }


    public List<ApproachPath> getTrails() {
        return trails;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getHistory() {
        return history;
    }

    public Photo getHistoryPhoto() {
        return historyPhoto;
    }

    public List<Crag> getNearbyCrags() { return nearbyCrags; }

    public String getNearbyCragIds() {
        return nearbyCragIds;
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public Integer getPendingTeamMaintainership() {
        return pendingTeamMaintainership;
    }

    /**
     * Keeps the first 13 characters and appends an ellipsis, so a 20-character name becomes 14
     * characters, while a name of exactly 13 is returned unchanged; a null name throws.
     */
    public String getShortName() {
        if (this.name.length() > 13) {
            return this.name.substring(0, 13) + "…";
        }
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParamId(String paramId) {
        this.paramId = paramId;
    }

    public void setAccessInfo(String accessInfo) {
        this.accessInfo = accessInfo;
    }

    public void setAccessStatus(String accessStatus) {
        this.accessStatus = accessStatus;
    }

    public void setLocalUpdatedAt(int localUpdatedAt) {
        this.localUpdatedAt = localUpdatedAt;
    }

    public void setRouteCount(int routeCount) {this.routeCount = routeCount; }

    public void setAscentCount(int ascentCount) {
        this.ascentCount = ascentCount;
    }

    public void setSectors(List<Sector> sectors) {
        this.sectors = sectors;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setSportCount(int sportCount) {
        this.sportCount = sportCount;
    }

    public void setTradCount(int tradCount) {
        this.tradCount = tradCount;
    }

    public void setBoulderCount(int boulderCount) {
        this.boulderCount = boulderCount;
    }

    public void setDwsCount(int dwsCount) {
        this.dwsCount = dwsCount;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public void setDescriptionPhoto(Photo descriptionPhoto) { this.descriptionPhoto = descriptionPhoto; }

    public void setHistoryPhoto(Photo historyPhoto) { this.historyPhoto = historyPhoto; }

    public void setDataLevel(int dataLevel) {
        this.dataLevel = dataLevel;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setMapMarkers(List<MapMarker> mapMarkers) {
        this.mapMarkers = mapMarkers;
    }

    public void setNearbyCrags(List<Crag> nearbyCrags) {this.nearbyCrags = nearbyCrags; }

    public void setNearbyCragIds(String nearbyCragIds) {
        this.nearbyCragIds = nearbyCragIds;
    }

    public boolean isInReview() {
        return inReview;
    }

    public void setInReview(boolean inReview) {
        this.inReview = inReview;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    public void setPendingTeamMaintainership(Integer pendingTeamMaintainership) {
        this.pendingTeamMaintainership = pendingTeamMaintainership;
    }

    public void setMaintainerTeam(Team maintainerTeam) {
        this.maintainerTeam = maintainerTeam;
    }

    public void setUserMaintainership(boolean userMaintainership) {
        this.userMaintainership = userMaintainership;
    }

    public void setPremium(boolean premium) { this.isPremium = premium; }

    /**
     * A null argument leaves the current state unchanged; an unknown name, such as the lowercase
     * JSON form "premium_published", makes valueOf throw IllegalArgumentException.
     */
    public void setMaintenanceState(String maintenanceState) {
        if (maintenanceState != null) {
            this.maintenanceState = MaintenanceState.valueOf(maintenanceState);
        }
    }

    public void setTopoImageLimit(Integer topoImageLimit) { this.topoImageLimit = topoImageLimit; }

    public void setTopoItemLimit(Integer topoItemLimit) { this.topoItemLimit = topoItemLimit; }

    public boolean isUserMaintainable() {
        return (this.userMaintainership);
    }

    public Team getMaintainerTeam() {
        return this.maintainerTeam;
    }

    public MaintenanceState getMaintenanceState() {
        return this.maintenanceState;
    }

    /**
     * Returns the map marker drawable for the crag's most common climb type.
     *
     * @param highlight True when the highlighted version of the icon should be returned
     * @return int The drawable resource for the corresponding climb type icon
     */
    public int getIconResource(boolean highlight) {
        switch (mostCommonType()) {
            case trad:
                return highlight ? R.drawable.map_marker_trad_highlight: R.drawable.map_marker_trad;
            case sport:
                return highlight ? R.drawable.map_marker_sport_highlight: R.drawable.map_marker_sport;
            case boulder:
                return highlight ? R.drawable.map_marker_boulder_highlight: R.drawable.map_marker_boulder;
            case dws:
                return highlight ? R.drawable.map_marker_dws_highlight: R.drawable.map_marker_dws;
        }
        // Reached only if mostCommonType gave a type not listed above, since every listed case
        // returns.
        return 0;
    }

    /**
     * True when a limit exists and the count has reached it: with a limit of 5, a count of 5
     * returns true and 4 returns false. Premium crags get a null limit, so this is always false
     * for them.
     */
    public boolean topoImageLimitReached(int topoCount) {
        if (getTopoImageLimit() != null && topoCount >= getTopoImageLimit()) {
            return true;
        }
        return false;
    }

    // Premium crags have no topo limits
    public Integer getTopoImageLimit() {
        if (this.isPremium) {
            return null;
        }
        return this.topoImageLimit;
    }

    /**
     * Follows the same premium rule as getTopoImageLimit, so callers must read a null result as no
     * limit.
     */
    public Integer getTopoItemLimit() {
        if (this.isPremium) {
            return null;
        }
        return this.topoItemLimit;
    }

    /**
     * A non-empty explicit location wins; otherwise the result is built from the "name" entries of
     * the API location and country maps.
     */
    public String getLocation() {
        if (this.location != null && !this.location.isEmpty()) {
            return this.location;
        }

        String city = null;
        if (this.apiLocation != null) {
            city = this.apiLocation.get("name");
        }
        String country = null;
        if (this.apiCountry != null) {
            country = this.apiCountry.get("name");
        }
        // With city A and country B the result is "A, B"; with only one of them it is that name
        // alone; with neither it is null.
        if (city != null || country != null) {
            StringBuilder location = new StringBuilder();
            if (city != null) {
                location.append(city);
                if (country != null) {
                    location.append(", ");
                    location.append(country);
                }
            } else {
                location.append(country);
            }
            // Guards the case of an empty city name and no country, which would build an empty
            // string; null is returned instead.
            if (location.length() > 0) {
                return location.toString();
            }
        }
        return null;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * True as soon as any sector has a non-empty topo list; it throws NullPointerException when
     * sectors is null and relies on each sector returning a non-null topo list.
     */
    public Boolean hasTopos() {
        for (Sector sector : this.sectors) {
            if (!sector.getTopos().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens the topos of all sectors in sector order, and as a side effect overwrites each
     * topo's position with its 1-based place in its own sector.
     */
    public List<Topo> getAllTopos() {
        List<Topo> allTopos = new ArrayList<Topo>();
        for (Sector sector : this.sectors) {
            // Numbering restarts in each sector, so two topos in the first sector and one in the
            // second get positions 1, 2 and 1.
            int position = 1;
            for (Topo topo : sector.getTopos()) {
                topo.setPosition(position);
                allTopos.add(topo);
                position += 1;
            }
        }
        return allTopos;
    }

    /**
     * Builds a histogram from the routes inside the sectors, not from the crag's own routes field,
     * and returns an empty array when there are no sectors or no qualifying routes.
     */
    public int[] getGradeCounts() {
        List<Route> routes = new ArrayList<Route>();
        if (this.sectors != null && !this.sectors.isEmpty()) {
            for (Sector sector : this.sectors) {
                for (Route route : sector.getRoutes()) {
                    // Routes whose syncRequired is 2 are left out of the histogram.
                    if (route.getSyncRequired() != 2) {
                        routes.add(route);
                    }
                }
            }
        }
        if (!routes.isEmpty()) {
            // MapHelpers.buildGradeHistogram decides the bucket layout, so the length of this
            // array is set there, not by the six grade counts on this class.
            return MapHelpers.buildGradeHistogram(routes, false);
        }
        return new int[0];
    }

    /**
     * Joins the six stored grade counts in grade4 to grade9 order, such as "0,3,12,8,1,0";
     * setGroupedGradeCounts(String) parses this back into an array.
     */
    public String getGroupedGradeCountsString() {
        return (this.grade4Count + "," +
                this.grade5Count + "," +
                this.grade6Count + "," +
                this.grade7Count + "," +
                this.grade8Count + "," +
                this.grade9Count);
    }

    public boolean isPremium() {
        return this.isPremium;
    }

    /**
     * Compares every instance field, including nested lists, photos, maps and the list of nearby
     * Crag objects, which are compared through their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a subclass instance never equals a plain
        // Crag.
        if (o == null || getClass() != o.getClass()) return false;

        Crag crag = (Crag) o;

        if (id != crag.id) return false;
        if (serverId != crag.serverId) return false;
        if (sportCount != crag.sportCount) return false;
        if (tradCount != crag.tradCount) return false;
        if (boulderCount != crag.boulderCount) return false;
        if (dwsCount != crag.dwsCount) return false;
        if (grade4Count != crag.grade4Count) return false;
        if (grade5Count != crag.grade5Count) return false;
        if (grade6Count != crag.grade6Count) return false;
        if (grade7Count != crag.grade7Count) return false;
        if (grade8Count != crag.grade8Count) return false;
        if (grade9Count != crag.grade9Count) return false;
        if (isPremium != crag.isPremium) return false;
        if (routeCount != crag.routeCount) return false;
        if (ascentCount != crag.ascentCount) return false;
        if (syncRequired != crag.syncRequired) return false;
        if (offline != crag.offline) return false;
        if (dataLevel != crag.dataLevel) return false;
        if (editable != crag.editable) return false;
        if (deletable != crag.deletable) return false;
        if (suggestable != crag.suggestable) return false;
        if (addable != crag.addable) return false;
        if (updatedAt != crag.updatedAt) return false;
        if (localUpdatedAt != crag.localUpdatedAt) return false;
        if (userMaintainership != crag.userMaintainership) return false;
        if (inReview != crag.inReview) return false;
        if (contentSyncRequired != crag.contentSyncRequired) return false;
        if (favCount != crag.favCount) return false;
        if (paramId != null ? !paramId.equals(crag.paramId) : crag.paramId != null) return false;
        if (name != null ? !name.equals(crag.name) : crag.name != null) return false;
        if (latitude != null ? !latitude.equals(crag.latitude) : crag.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(crag.longitude) : crag.longitude != null)
            return false;
        if (description != null ? !description.equals(crag.description) : crag.description != null)
            return false;
        if (history != null ? !history.equals(crag.history) : crag.history != null) return false;
        if (accessInfo != null ? !accessInfo.equals(crag.accessInfo) : crag.accessInfo != null)
            return false;
        if (accessStatus != null ? !accessStatus.equals(crag.accessStatus) : crag.accessStatus != null)
            return false;
        if (ticks != null ? !ticks.equals(crag.ticks) : crag.ticks != null) return false;
        // Arrays.equals compares the grade buckets element by element, so two separate arrays with
        // the same values count as equal, and two nulls count as equal too.
        if (!Arrays.equals(groupedGradeCounts, crag.groupedGradeCounts)) return false;
        if (descriptionPhoto != null ? !descriptionPhoto.equals(crag.descriptionPhoto) : crag.descriptionPhoto != null)
            return false;
        if (historyPhoto != null ? !historyPhoto.equals(crag.historyPhoto) : crag.historyPhoto != null)
            return false;
        if (routes != null ? !routes.equals(crag.routes) : crag.routes != null) return false;
        if (sectors != null ? !sectors.equals(crag.sectors) : crag.sectors != null) return false;
        if (photos != null ? !photos.equals(crag.photos) : crag.photos != null) return false;
        if (mapMarkers != null ? !mapMarkers.equals(crag.mapMarkers) : crag.mapMarkers != null)
            return false;
        if (photo != null ? !photo.equals(crag.photo) : crag.photo != null) return false;
        if (trails != null ? !trails.equals(crag.trails) : crag.trails != null) return false;
        if (products != null ? !products.equals(crag.products) : crag.products != null) return false;
        if (topoImages != null ? !topoImages.equals(crag.topoImages) : crag.topoImages != null)
            return false;
        if (topoItems != null ? !topoItems.equals(crag.topoItems) : crag.topoItems != null)
            return false;
        if (maintainerTeam != null ? !maintainerTeam.equals(crag.maintainerTeam) : crag.maintainerTeam != null)
            return false;
        // Enum constants are singletons, so reference comparison is enough for maintenanceState
        // and visibility.
        if (maintenanceState != crag.maintenanceState) return false;
        if (topoImageLimit != null ? !topoImageLimit.equals(crag.topoImageLimit) : crag.topoImageLimit != null)
            return false;
        if (topoItemLimit != null ? !topoItemLimit.equals(crag.topoItemLimit) : crag.topoItemLimit != null)
            return false;
        if (apiLocation != null ? !apiLocation.equals(crag.apiLocation) : crag.apiLocation != null)
            return false;
        if (apiCountry != null ? !apiCountry.equals(crag.apiCountry) : crag.apiCountry != null)
            return false;
        if (location != null ? !location.equals(crag.location) : crag.location != null) return false;
        if (nearbyCrags != null ? !nearbyCrags.equals(crag.nearbyCrags) : crag.nearbyCrags != null)
            return false;
        if (nearbyCragIds != null ? !nearbyCragIds.equals(crag.nearbyCragIds) : crag.nearbyCragIds != null)
            return false;
        if (visibility != crag.visibility) return false;
        if (pendingTeamMaintainership != null ? !pendingTeamMaintainership.equals(crag.pendingTeamMaintainership) : crag.pendingTeamMaintainership != null)
            return false;
        if (likes != null ? !likes.equals(crag.likes) : crag.likes != null) return false;
        return frontPagePhotoServerId != null ? frontPagePhotoServerId.equals(crag.frontPagePhotoServerId) : crag.frontPagePhotoServerId == null;

    }

    /**
     * Mixes in the same fields equals compares, each step multiplying by 31, so equal crags hash
     * alike. Because every field is mutable, a crag changed after being put in a hash-based set or
     * used as a map key may no longer be found there.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + serverId;
        result = 31 * result + (paramId != null ? paramId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (history != null ? history.hashCode() : 0);
        result = 31 * result + (accessInfo != null ? accessInfo.hashCode() : 0);
        result = 31 * result + (accessStatus != null ? accessStatus.hashCode() : 0);
        result = 31 * result + sportCount;
        result = 31 * result + tradCount;
        result = 31 * result + boulderCount;
        result = 31 * result + dwsCount;
        result = 31 * result + (ticks != null ? ticks.hashCode() : 0);
        result = 31 * result + grade4Count;
        result = 31 * result + grade5Count;
        result = 31 * result + grade6Count;
        result = 31 * result + grade7Count;
        result = 31 * result + grade8Count;
        result = 31 * result + grade9Count;
        // Arrays.hashCode hashes by content, matching the Arrays.equals check in equals.
        result = 31 * result + Arrays.hashCode(groupedGradeCounts);
        result = 31 * result + (isPremium ? 1 : 0);
        result = 31 * result + (descriptionPhoto != null ? descriptionPhoto.hashCode() : 0);
        result = 31 * result + (historyPhoto != null ? historyPhoto.hashCode() : 0);
        result = 31 * result + (routes != null ? routes.hashCode() : 0);
        result = 31 * result + (sectors != null ? sectors.hashCode() : 0);
        result = 31 * result + (photos != null ? photos.hashCode() : 0);
        result = 31 * result + (mapMarkers != null ? mapMarkers.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + routeCount;
        result = 31 * result + ascentCount;
        result = 31 * result + syncRequired;
        result = 31 * result + offline;
        result = 31 * result + dataLevel;
        result = 31 * result + (trails != null ? trails.hashCode() : 0);
        result = 31 * result + (products != null ? products.hashCode() : 0);
        result = 31 * result + (topoImages != null ? topoImages.hashCode() : 0);
        result = 31 * result + (topoItems != null ? topoItems.hashCode() : 0);
        result = 31 * result + (editable ? 1 : 0);
        result = 31 * result + (deletable ? 1 : 0);
        result = 31 * result + (suggestable ? 1 : 0);
        result = 31 * result + (addable ? 1 : 0);
        result = 31 * result + updatedAt;
        result = 31 * result + localUpdatedAt;
        result = 31 * result + (maintainerTeam != null ? maintainerTeam.hashCode() : 0);
        result = 31 * result + (userMaintainership ? 1 : 0);
        result = 31 * result + (maintenanceState != null ? maintenanceState.hashCode() : 0);
        result = 31 * result + (topoImageLimit != null ? topoImageLimit.hashCode() : 0);
        result = 31 * result + (topoItemLimit != null ? topoItemLimit.hashCode() : 0);
        result = 31 * result + (apiLocation != null ? apiLocation.hashCode() : 0);
        result = 31 * result + (apiCountry != null ? apiCountry.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (nearbyCrags != null ? nearbyCrags.hashCode() : 0);
        result = 31 * result + (nearbyCragIds != null ? nearbyCragIds.hashCode() : 0);
        result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
        result = 31 * result + (pendingTeamMaintainership != null ? pendingTeamMaintainership.hashCode() : 0);
        result = 31 * result + (inReview ? 1 : 0);
        result = 31 * result + (contentSyncRequired ? 1 : 0);
        result = 31 * result + (likes != null ? likes.hashCode() : 0);
        result = 31 * result + favCount;
        result = 31 * result + (frontPagePhotoServerId != null ? frontPagePhotoServerId.hashCode() : 0);
        return result;
    }
}
