/*
 * Filled by Gson from a search hit. The fields are public but have only getters, so other code
 * just reads them.
 */
package com.sollevik.sollevik.models;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of the search endpoint. type is one of Crag, Sector, Route, Location, Area or Country;
 * id is the hit's server id, and cragId the server id of the crag a sector or route belongs to.
 * Locations, areas and countries carry the coordinates the map moves to.
 */
public class SearchResult {
    public int id;
    /**
     * Gson reads this from crag_id. A hit without that key leaves it at 0, just as hits without
     * coordinates keep 0.0.
     */
    @SerializedName("crag_id")
    public int cragId;
    public String name;
    public String description;
    public String type;
    public double latitude;
    public double longitude;

    public int getId() {
        return id;
    }

    public int getCragId() {
        return cragId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
