package com.sollevik.sollevik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * @jsdoc object
 * @name com.sollevik.sollevik.models.LinePoint
 * @property {int} x X coordinate
 * @property {int} y Y coordinate
 */

public class LinePoint {
    /**
     * Boxed Integer, so a missing coordinate stays null rather than becoming 0.
     */
    @SerializedName("x")
    @Expose
    public Integer x;

    @SerializedName("y")
    @Expose
    public Integer y;

    public Integer getX() {
        return x;
    }

    public Integer getY() {
        return y;
    }
}
