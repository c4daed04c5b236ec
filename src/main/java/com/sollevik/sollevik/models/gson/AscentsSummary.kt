/*
 * Keeps the parsed years and points and converts them to and from JSON text with Gson. The
 * serialized names serve the API, and the string properties serve database storage. Example: years
 * "[2019,2020]" with points {"x":[12,null]} means 12 points in 2019 and none in 2020.
 */
package com.sollevik.sollevik.models.gson

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Points per year for each ascent style: "years" lists the years, and each "points" entry holds one
 * value per year, in the same order (null for a year without points). The database keeps both as
 * JSON text; assigning that text to years or points parses it.
 */
class AscentsSummary {
    @SerializedName("years")
    private var yearList: List<Int>? = null

    @SerializedName("points")
    private var pointsMap: Map<String, Array<Int?>>? = null

    fun getYears(): List<Int>? = yearList

    fun getPoints(): Map<String, Array<Int?>>? = pointsMap

    var years: String?
        @JvmName("getYearsJson") get() = yearsJsonString
        set(value) {
            yearList = Gson().fromJson(value, YearsType().type)
        }

    var points: String?
        @JvmName("getPointsJson") get() = pointsJsonString
        set(value) {
            pointsMap = Gson().fromJson(value, PointsType().type)
        }

    val yearsJsonString: String?
        get() = yearList?.let { Gson().toJson(it) }

    val pointsJsonString: String?
        get() = pointsMap?.let { Gson().toJson(it) }

    /**
     * TypeToken subclasses keep the generic type that erasure would drop, so Gson builds List<Int>
     * and the map of nullable arrays.
     */
    class YearsType : TypeToken<List<Int>>()
    class PointsType : TypeToken<Map<String, Array<Int?>>>()
}
