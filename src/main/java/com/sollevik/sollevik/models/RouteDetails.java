package com.sollevik.sollevik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// public ascents, beta videos and products of a route
public class RouteDetails {
    public int id;
    /**
     * Appears to be a local-only state flag, since it carries no JSON name override.
     */
    public boolean offline;
    @SerializedName("public_ascents") public List<Ascent> publicAscents;
    @SerializedName("beta_videos") public List<Video> betaVideos;
    public List<Product> products;
}
