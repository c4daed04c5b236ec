/*
 * Holds one climbing route as Gson reads it from JSON, and implements Serializable so it can also
 * be written with Java serialization; a separate id sits beside the server id. Getters derive
 * display values rather than return raw fields: grade text goes through GradeTable, editor rating
 * and description override the user ones, and genre and style flags map to drawable ids. equals
 * and hashCode cover every field except thumbnailUrl, so the two agree with each other. The
 * setters write fields directly with no checks.
 */
package com.sollevik.sollevik.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.grade.GradeTable;
import com.sollevik.sollevik.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Route implements Serializable {
    /**
     * Not filled from the JSON id, which goes to serverId; this id is compared in equals and set
     * through setId.
     */
    @Expose(serialize = false, deserialize = false) @SerializedName("") public int id;
    @SerializedName("id") public int serverId;
    public String name;
    @SerializedName("crag_id") public int cragId;
    /**
     * Gson fills this from sector_id. sectorId below has no SerializedName, so it only matches a
     * JSON key with exactly that field name.
     */
    @SerializedName("sector_id") public int sectorServerId;
    public int sectorId;
    public String genre;
    public String grade;
    /**
     * Boxed so that null can mean no numeric grade, which sends getGrade to the grade string
     * instead.
     */
    @SerializedName("grade_int") public Integer gradeInt;
    @SerializedName("grade_info") public String gradeInfo;
    public String info;
    public String beta;
    public float rating;
    @SerializedName("ascents_done_count") public int ascentsDone;
    @SerializedName("discussion_count") public int discussionCount;
    public String cragName;
    public String imageUrl;
    public String done;
    /**
     * Java serialization of a Route also writes photo and comments. Their runtime types must
     * therefore be Serializable, or writing throws NotSerializableException when they are
     * non-null.
     */
    public Photo photo;
    public List<Comment> comments;
    @SerializedName("video_count") public int videoCount;
    public int syncRequired;
    @SerializedName("updated_at") public int updatedAt;
    public boolean crimpers;
    public boolean slopers;
    public boolean jugs;
    public boolean pockets;
    public boolean tufas;
    public boolean crack;
    public boolean fingery;
    public boolean powerful;
    public boolean dyno;
    public boolean endurance;
    public boolean technical;
    public boolean mental;
    public boolean roof;
    public boolean overhang;
    public boolean vertical;
    public boolean slab;
    public boolean traverse;
    public boolean dangerous;
    /**
     * Left out of both equals and hashCode, so two routes that differ only here compare equal.
     */
    public String thumbnailUrl;
    public boolean editable;
    public boolean deletable;
    @SerializedName("setting_year") public Integer settingYear;
    @SerializedName("route_setter") public String routeSetter;
    public Integer height;
    @SerializedName("sitstart") public boolean sitStart;
    @SerializedName("topslasthold") public boolean topLastHold;
    @SerializedName("tradgear_required") public boolean tradGearRequired;
    /**
     * A value above 0 replaces rating in getRating; editorsDescription likewise replaces info in
     * getInfo when it is non-empty.
     */
    @SerializedName("editors_rating") public float editorsRating;
    @SerializedName("editors_description") public String editorsDescription;
    public boolean suggestion;

    public int getAscentsDone() {
        return ascentsDone;
    }

    public String getBeta() {
        return beta;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getCragId() {
        return cragId;
    }

    public String getCragName() {
        return cragName;
    }

    public int getDiscussionCount() {
        return discussionCount;
    }

    public String getDone() {
        return done;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * Unknown genres fall back to the boulder tag instead of 0, so a non-null genre always yields
     * a drawable id. A null genre throws NullPointerException in the switch.
     */
    public int getGenreResId() {
        switch(genre) {
            case "Boulder":
                return R.drawable.tag_boulder;
            case "Sport":
                return R.drawable.tag_sport;
            case "Traditional":
                return R.drawable.tag_traditional;
            case "Aid":
                return R.drawable.tag_aid;
            case "DWS":
                return R.drawable.tag_dws;
            case "Partially bolted":
                return R.drawable.tag_partially_bolted;
            case "Ice or Mixed":
                return R.drawable.tag_ice_mixed;
            case "Mountain":
                return R.drawable.tag_mountain;
            default:
                return R.drawable.tag_boulder;
        }
    }

    /**
     * Prefers gradeInt. Otherwise GradeTable converts the grade string to points, and those points
     * are turned back into text with genre, so the text comes from the table rather than straight
     * from grade. Returns an empty string when both fields are null.
     */
    public String getGrade() {
        if (gradeInt != null) {
            return GradeTable.INSTANCE.getGrade(gradeInt, genre);
        }
        if (grade != null) {
            return GradeTable.INSTANCE.getGrade(GradeTable.INSTANCE.pointsForGrade(grade), genre);
        }
        return "";
    }

    public String getGradeInfo() {
        return gradeInfo;
    }

    /**
     * Unlike getGrade, this does not test grade for null before converting, and the Integer is
     * unboxed, so the result is always a primitive int.
     */
    public int getGradeInt() {
        // falls back to converting the string grade
        return gradeInt != null ? gradeInt : GradeTable.INSTANCE.pointsForGrade(grade);
    }

    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns editorsDescription when it is non-null and non-empty; otherwise info, which may
     * itself be null or empty.
     */
    public String getInfo() {
        return (editorsDescription != null && !editorsDescription.equals("")) ? editorsDescription : info;
    }

    public String getName() {
        return this.name;
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * Builds a new map on each call from every true style flag, keyed by display label with the
     * tag drawable as value; no flags gives an empty map. HashMap keeps no order, so iteration
     * does not follow the order of these checks.
     */
    public Map<String, Integer> getPremiumTags() {
        Map<String, Integer> map = new HashMap<>();
        if (crimpers) map.put("Crimpers", R.drawable.tag_crimpers);
        if (slopers) map.put("Slopers", R.drawable.tag_slopers);
        if (jugs) map.put("Jugs", R.drawable.tag_jugs);
        if (pockets) map.put("Pockets", R.drawable.tag_pockets);
        if (tufas) map.put("Tufas", R.drawable.tag_tufas);
        if (crack) map.put("Crack", R.drawable.tag_crack);
        if (fingery) map.put("Fingery", R.drawable.tag_fingery);
        if (powerful) map.put("Powerful", R.drawable.tag_powerful);
        if (dyno) map.put("Dyno", R.drawable.tag_dyno);
        if (endurance) map.put("Endurance", R.drawable.tag_endurance);
        if (technical) map.put("Technical", R.drawable.tag_technical);
        if (mental) map.put("Mental", R.drawable.tag_mental);
        if (roof) map.put("Roof", R.drawable.tag_roof);
        if (overhang) map.put("Overhang", R.drawable.tag_overhang);
        if (vertical) map.put("Vertical", R.drawable.tag_vertical);
        if (slab) map.put("Slab", R.drawable.tag_slab);
        if (traverse) map.put("Traverse", R.drawable.tag_traverse);
        if (sitStart) map.put("Sit start", R.drawable.tag_sit_start);
        if (topLastHold) map.put("Top last hold", R.drawable.tag_top_last_hold);
        if (tradGearRequired) map.put("Trad gear required", R.drawable.tag_trad_gear);
        if (dangerous) map.put("Dangerous", R.drawable.tag_dangerous);
        return map;
    }

    /**
     * An editors' rating above 0 wins: editorsRating 4.0 with rating 3.5 returns 4.0, while
     * editorsRating 0 returns 3.5.
     */
    public float getRating() {
        return editorsRating > 0 ? editorsRating : rating;
    }

    /**
     * An unset sectorId defaults to 0, which is reported as -1; any other value passes through
     * unchanged.
     */
    public int getSectorId() {
        return sectorId == 0 ? -1 : sectorId;
    }

    public int getSectorServerId() {
        return sectorServerId;
    }

    public int getServerId() {
        return this.serverId;
    }

    public int getSyncRequired() {
        return syncRequired;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Uses discussionCount, not the comments list, so this can be true while comments is null.
     */
    public boolean hasComments() {
        return discussionCount > 0;
    }

    /**
     * Also rejects the literal text null, which the field may hold as a string.
     */
    public boolean hasThumbnailUrl() {
        return thumbnailUrl != null
                && !thumbnailUrl.isEmpty()
                && !thumbnailUrl.equals("null");
    }

    public boolean hasVideos() {
        return videoCount > 0;
    }

    /**
     * Using getClass rather than instanceof means a subclass instance never equals a Route.
     * Primitive fields are compared first, then object fields with null-safe equals; thumbnailUrl
     * is the only field skipped.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Route.class != o.getClass()) return false;

        Route route = (Route) o;

        if (id != route.id) return false;
        if (serverId != route.serverId) return false;
        if (cragId != route.cragId) return false;
        if (sectorId != route.sectorId) return false;
        if (sectorServerId != route.sectorServerId) return false;
        // Unlike ==, Float.compare treats NaN as equal to itself and -0.0 as different from 0.0,
        // which keeps equals reflexive when a rating is NaN.
        if (Float.compare(route.rating, rating) != 0) return false;
        if (ascentsDone != route.ascentsDone) return false;
        if (discussionCount != route.discussionCount) return false;
        if (videoCount != route.videoCount) return false;
        if (syncRequired != route.syncRequired) return false;
        if (updatedAt != route.updatedAt) return false;
        if (crimpers != route.crimpers) return false;
        if (slopers != route.slopers) return false;
        if (jugs != route.jugs) return false;
        if (pockets != route.pockets) return false;
        if (tufas != route.tufas) return false;
        if (crack != route.crack) return false;
        if (fingery != route.fingery) return false;
        if (powerful != route.powerful) return false;
        if (dyno != route.dyno) return false;
        if (endurance != route.endurance) return false;
        if (technical != route.technical) return false;
        if (mental != route.mental) return false;
        if (roof != route.roof) return false;
        if (overhang != route.overhang) return false;
        if (vertical != route.vertical) return false;
        if (slab != route.slab) return false;
        if (traverse != route.traverse) return false;
        if (dangerous != route.dangerous) return false;
        if (editable != route.editable) return false;
        if (deletable != route.deletable) return false;
        if (sitStart != route.sitStart) return false;
        if (topLastHold != route.topLastHold) return false;
        if (tradGearRequired != route.tradGearRequired) return false;
        if (Float.compare(route.editorsRating, editorsRating) != 0) return false;
        if (suggestion != route.suggestion) return false;
        // Each object field counts as equal when both values are null or when equals holds, so a
        // null never throws here.
        if (name != null ? !name.equals(route.name) : route.name != null) return false;
        if (genre != null ? !genre.equals(route.genre) : route.genre != null) return false;
        if (grade != null ? !grade.equals(route.grade) : route.grade != null) return false;
        if (gradeInt != null ? !gradeInt.equals(route.gradeInt) : route.gradeInt != null) return false;
        if (gradeInfo != null ? !gradeInfo.equals(route.gradeInfo) : route.gradeInfo != null) return false;
        if (info != null ? !info.equals(route.info) : route.info != null) return false;
        if (beta != null ? !beta.equals(route.beta) : route.beta != null) return false;
        if (cragName != null ? !cragName.equals(route.cragName) : route.cragName != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(route.imageUrl) : route.imageUrl != null)
            return false;
        if (done != null ? !done.equals(route.done) : route.done != null) return false;
        // Equality of photo and comments depends on the equals of Photo and Comment, and for
        // comments also on the order of list elements.
        if (photo != null ? !photo.equals(route.photo) : route.photo != null) return false;
        if (comments != null ? !comments.equals(route.comments) : route.comments != null)
            return false;
        if (editorsDescription != null ? !editorsDescription.equals(route.editorsDescription) : route.editorsDescription != null) return false;
        if (routeSetter != null ? !routeSetter.equals(route.routeSetter) : route.routeSetter != null) return false;
        if (settingYear != null ? !settingYear.equals(route.settingYear) : route.settingYear != null) return false;
        return height != null ? height.equals(route.height) : route.height == null;

    }

    /**
     * Mixes the same fields as equals in the usual multiply-by-31 chain, so equal routes hash
     * alike; int overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + serverId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + cragId;
        result = 31 * result + sectorId;
        result = 31 * result + sectorServerId;
        result = 31 * result + (genre != null ? genre.hashCode() : 0);
        result = 31 * result + (grade != null ? grade.hashCode() : 0);
        result = 31 * result + (gradeInt != null ? gradeInt.hashCode() : 0);
        result = 31 * result + (gradeInfo != null ? gradeInfo.hashCode() : 0);
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (beta != null ? beta.hashCode() : 0);
        // -0.0f != +0.0f is false, so both zeros hash to 0. NaN goes through floatToIntBits, which
        // returns one canonical bit pattern, so NaN ratings that equals accepts also hash alike.
        result = 31 * result + (rating != +0.0f ? Float.floatToIntBits(rating) : 0);
        result = 31 * result + ascentsDone;
        result = 31 * result + discussionCount;
        result = 31 * result + (cragName != null ? cragName.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (done != null ? done.hashCode() : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + videoCount;
        result = 31 * result + syncRequired;
        result = 31 * result + updatedAt;
        result = 31 * result + (crimpers ? 1 : 0);
        result = 31 * result + (slopers ? 1 : 0);
        result = 31 * result + (jugs ? 1 : 0);
        result = 31 * result + (pockets ? 1 : 0);
        result = 31 * result + (tufas ? 1 : 0);
        result = 31 * result + (crack ? 1 : 0);
        result = 31 * result + (fingery ? 1 : 0);
        result = 31 * result + (powerful ? 1 : 0);
        result = 31 * result + (dyno ? 1 : 0);
        result = 31 * result + (endurance ? 1 : 0);
        result = 31 * result + (technical ? 1 : 0);
        result = 31 * result + (mental ? 1 : 0);
        result = 31 * result + (roof ? 1 : 0);
        result = 31 * result + (overhang ? 1 : 0);
        result = 31 * result + (vertical ? 1 : 0);
        result = 31 * result + (slab ? 1 : 0);
        result = 31 * result + (traverse ? 1 : 0);
        result = 31 * result + (dangerous ? 1 : 0);
        result = 31 * result + (editable ? 1 : 0);
        result = 31 * result + (deletable ? 1 : 0);
        result = 31 * result + (sitStart ? 1 : 0);
        result = 31 * result + (topLastHold ? 1 : 0);
        result = 31 * result + (tradGearRequired ? 1 : 0);
        result = 31 * result + (editorsDescription != null ? editorsDescription.hashCode() : 0);
        result = 31 * result + (editorsRating != +0.0f ? Float.floatToIntBits(editorsRating) : 0);
        result = 31 * result + (routeSetter != null ? routeSetter.hashCode() : 0);
        result = 31 * result + (settingYear != null ? settingYear.hashCode() : 0);
        result = 31 * result + (height != null ? height.hashCode() : 0);
        result = 31 * result + (suggestion ? 1 : 0);
        return result;
    }

    public void setAscentsDone(int ascentsDone) {
        this.ascentsDone = ascentsDone;
    }

    public void setBeta(String beta) {
        this.beta = beta;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setCragId(int cragId) {
        this.cragId = cragId;
    }

    public void setCragName(String cragName) {
        this.cragName = cragName;
    }

    /**
     * hasComments reads this count, not the comments list.
     */
    public void setDiscussionCount(int discussionCount) {
        this.discussionCount = discussionCount;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setGradeInfo(String gradeInfo) {
        this.gradeInfo = gradeInfo;
    }

    /**
     * Setting null makes getGrade fall back to the grade string.
     */
    public void setGradeInt(Integer gradeInt) {
        this.gradeInt = gradeInt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * Setting 0 reads back as -1 through getSectorId.
     */
    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    public void setSectorServerId(int sectorServerId) {
        this.sectorServerId = sectorServerId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setSyncRequired(int syncRequired) {
        this.syncRequired = syncRequired;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * hasVideos is true only while this value is above 0.
     */
    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
