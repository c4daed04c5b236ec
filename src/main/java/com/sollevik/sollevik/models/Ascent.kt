/*
 * Holds one climber's ascent of a route as mapped by Gson, and is Serializable so it can be passed
 * whole. Grade getters prefer integer grade points and turn them into text through GradeTable for
 * routeGenre. The climber is kept as a map that setClimber fills from a " ## "-joined string and
 * getClimber can rebuild in that same format.
 */
package com.sollevik.sollevik.models

import app.grade.DateUtils
import app.grade.GradeTable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Ascent(
        @SerializedName("route_id") var routeServerId: Int,
        @SerializedName("route_name") var routeName: String,
        @SerializedName("crag_id") var cragServerId: Int,
        @SerializedName("crag_name") var cragName: String,
        @SerializedName("route_genre") var routeGenre: String,
        @SerializedName("route_grade") var routeGrade: String,
        @SerializedName("route_grade_int") var routeGradeInt: Int?,
        @SerializedName("route_rating") var routeRating: Float?,
        @SerializedName("route_photo_url") var routePhotoUrl: String?
) : Serializable {

    @SerializedName("todo")
    var isTodo: Boolean = false

    @SerializedName("id")
    var serverId: Int = 0

    var syncRequired: Int = 0
    var rating: Int = 0

    @SerializedName("ascent_type")
    var ascentType: String? = null

    @SerializedName("grade_opinion")
    var gradeOpinion: String? = null
        get() = gradeOpinionInt?.let { GradeTable.getGrade(it, routeGenre) } ?: field ?: ""

    @SerializedName("grade_opinion_int")
    var gradeOpinionInt: Int? = null

    @SerializedName("created_at")
    var createdAt: Int = 0

    @SerializedName("first_ascent")
    var firstAscent: String? = null
        get() = field ?: ""

    var date: String? = null
        get() = field ?: ""

    val relativeDate: String
        get() = DateUtils.formatTimeAgo(date, createdAt)

    var details: String? = null

    private var climber: Map<String, String>? = null

    /**
     * With userMeta true, the result is "first ## last ## photo", which setClimber parses back; a
     * missing key shows up as the text "null".
     */
    fun getClimber(userMeta: Boolean): String? {

        return if (climber == null) {
            null
        } else if (userMeta) {
            climber!!["first_name"].toString() + " ## " + climber!!["last_name"] + " ## " + climber!!["profile_photo_url"]
        } else climber!!["first_name"].toString() + " " + climber!!["last_name"]
    }

    fun getClimberId(): Int {
        // A missing climber or missing id key both give 0.
        return if (climber == null) 0 else
            climber!!["id"]?.toInt() ?: 0
    }

    fun setClimber(climberString: String, id: Int) {
        val author = climberString.split(" ## ")

        val authorMap = HashMap<String, String>()

        // Any other number of parts leaves the current climber unchanged; "Ann ## Lee ## " still
        // splits into three, giving an empty photo URL.
        if (author.size == 3) {
            authorMap["id"] = id.toString()
            authorMap["first_name"] = author[0]
            authorMap["last_name"] = author[1]
            authorMap["profile_photo_url"] = author[2]
            climber = authorMap
        }
    }

    fun getClimberPhotoUrl(): String? {
        return if (climber == null) null
        else
            climber!!["profile_photo_url"]
    }

    /**
     * Without routeGradeInt, the grade text is turned into points and back, so the result is
     * always in GradeTable's form for routeGenre.
     */
    val convertedRouteGrade: String
        get() = routeGradeInt?.let {
            GradeTable.getGrade(it, routeGenre)
        }
                ?: GradeTable.getGrade(GradeTable.pointsForGrade(routeGrade),
                        routeGenre)
}
