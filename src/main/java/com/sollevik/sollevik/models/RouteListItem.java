/*
 * Holds one route's list-row data as public fields with plain accessors, and adds derived answers
 * for the row: the grade text, which image source to use, and whether a sector, thumbnail,
 * comments or videos are present. Grade text is built through the shared GradeTable from either
 * the numeric or the textual grade, with the genre passed along. For the presence checks, strings
 * that are null, empty or the literal text "null" count as absent.
 */
package com.sollevik.sollevik.models;

import app.grade.GradeTable;

public class RouteListItem {
    public int discussionCount;
    public String done;
    public String genre;
    public String grade;
    /**
     * Boxed so that null can mean "no numeric grade", which makes getGrade fall back to the
     * textual grade.
     */
    public Integer gradeInt;
    public String imagePath;
    public String imageUrl;
    public float rating;
    public int routeId;
    public String routeName;
    public int routeServerId;
    public int sectorId;
    public String sectorName;
    public String thumbnailUrl;
    public int syncRequired;
    public int videoCount;
    public boolean editable;
    public boolean deletable;
    public boolean suggestion;

    public String getDone() {
        return done;
    }

    public String getGenre() {
        return genre;
    }

    public String getGrade() {
        // A numeric grade takes priority. Otherwise the stored text is first converted to points
        // with pointsForGrade, so both branches format the result through the same
        // getGrade(points, genre) call.
        if (gradeInt != null) {
            return GradeTable.INSTANCE.getGrade(gradeInt, genre);
        } else {
            return GradeTable.INSTANCE.getGrade(GradeTable.INSTANCE.pointsForGrade(grade), genre);
        }
    }

    public String getImageUrl() {
        // Uses imagePath when it is non-empty and otherwise returns imageUrl unchanged, which may
        // be null, empty or "null"; call hasImage to find out whether either source is usable.
        if (hasImagePath()) {
            return imagePath;
        } else return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getRouteServerId() {
        return routeServerId;
    }

    public int getSectorId() {
        return sectorId;
    }

    public String getSectorName() {
        return sectorName;
    }

    public int getSyncRequired() {
        return syncRequired;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean hasComments() {
        // Only a positive count reports comments, so zero or a negative count gives false.
        if (discussionCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasImage() {
        if (hasImagePath()) {
            return true;
        } else if (imageUrl == null || imageUrl.isEmpty() || imageUrl.equals("null")) {
            return false;
        } else
            return true;
    }

    public boolean hasSector() {
        if (sectorName == null || sectorName.isEmpty() || sectorName.equals("null")) {
            return false;
        } else
            return true;
    }

    public boolean hasThumbnailUrl() {
        if (thumbnailUrl == null || thumbnailUrl.isEmpty() || thumbnailUrl.equals("null")) {
            return false;
        } else
            return true;
    }

    public boolean hasVideos() {
        if (videoCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only null and the empty string are rejected here; getImageUrl and hasImage both rely on this
     * check to choose imagePath over imageUrl.
     */
    private boolean hasImagePath() {
        return imagePath != null && !imagePath.isEmpty();
    }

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

    public void setGradeInt(Integer gradeInt) {
        this.gradeInt = gradeInt;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteServerId(int routeServerId) {
        this.routeServerId = routeServerId;
    }

    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    public void setSyncRequired(int syncRequired) {
        this.syncRequired = syncRequired;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

}
