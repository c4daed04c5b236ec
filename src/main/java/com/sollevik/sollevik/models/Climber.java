/*
 * Holds one climber's profile, settings and account data as public fields mapped by Gson:
 * annotated fields use the snake_case key in their @SerializedName, the rest use the field name as
 * their key. Getters and setters only read and assign fields, with no checks or conversions, so
 * any field stays null or at its default when the JSON lacks it. Some fields, such as
 * subscriptionOnHold, gradeTable, gradeSystems and the three grading systems, have no accessor and
 * are reached through the field itself.
 */
package com.sollevik.sollevik.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * @jsdoc object
 * @name com.sollevik.sollevik.models.Climber
 * @property {int} id Id.
 * @property {string} username Username.
 * @property {string} first_name First name.
 * @property {string} last_name Last name.
 * @property {string} email Email.
 * @property {string} sex Sex.
 * @property {string} home_town Home town.
 * @property {string} in_x_countries Countries climbed.
 * @property {string} x_crags Crags climbed.
 * @property {string} enjoys What does the climber enjoy.
 * @property {string} app_lang App locale.
 * @property {list[models.GradeSystem]} grade_systems All Grade systems.
 *
 * @property {string} subscription_expired Expiration of subscription
 * @property {boolean} privacy_accepted If user agreed to the privacy.
 * @property {boolean} terms_accepted If user agreed to the terms.
 * @property {boolean} promotional_emails For accepting promotional emails.
 * @property {boolean} onboarding_2021 For the new onboarding screen.
 *
 * @property {models.Photo} photo
 *
 */

public class Climber {
    /**
     * The record's own id; climberId is read from a separate climber_id key and nothing here keeps
     * the two in step.
     */
    public int id;
    public String username;

    public String sex;
    public String email;

    public String enjoys;

    /**
     * One flag per climbing style; each is false when its key is missing, since primitive booleans
     * cannot be null.
     */
    public boolean boulders;
    public boolean sport;
    public boolean trad;

    /**
     * Nothing in this class compares password with passwordConfirmation or currentPassword; they
     * hold whatever a caller sets.
     */
    public String password;
    public String passwordConfirmation;

    /**
     * Profile photo and background share the Photo type, and either may be null.
     */
    public Photo photo;

    public Photo background;
    public String currentPassword;
    public String token;
    public String device_id;

    @SerializedName("app_lang")
    public String appLang;

    @SerializedName("in_x_countries")
    public String countriesClimbed;

    @SerializedName("x_crags")
    public String cragsClimbed;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("home_town")
    public String homeTown;

    @SerializedName("show_ticks")
    public boolean showTicks;

    @SerializedName("show_todos")
    public boolean showTodos;

    /**
     * Each entry is a string-to-string map; nothing in this class fixes which keys a row holds.
     */
    @SerializedName("grade_table")
    public List<Map<String, String>> gradeTable;

    @SerializedName("grade_systems")
    public List<GradeSystem> gradeSystems;

    /**
     * One grading system name each for boulder, sport and trad, all left null when missing.
     */
    @SerializedName("grading_system_boulder")
    public String gradingSystemBoulder;

    @SerializedName("grading_system_sport")
    public String gradingSystemSport;

    @SerializedName("grading_system_trad")
    public String gradingSystemTrad;

    /**
     * getClimberId returns it, and with no setter it changes only through deserialization or
     * direct field access.
     */
    @SerializedName("climber_id")
    public int climberId;

    @SerializedName("fcm_token_android")
    public String fcmTokenAndroid;

    /**
     * Read back through isPromotionalEmailsAccepted, whose name differs from the field's.
     */
    @SerializedName("promotional_emails")
    public boolean promotionalEmails;

    @SerializedName("privacy_accepted")
    public boolean privacyAccepted;

    @SerializedName("terms_accepted")
    public boolean termsAccepted;

    /**
     * Kept as a string; getSubscriptionExpired returns it unchanged and nothing here parses it.
     */
    @SerializedName("subscription_expired")
    public String subscriptionExpired;

    /**
     * Reachable only through the field, and false when the key is missing.
     */
    @SerializedName("subscription_on_hold")
    public boolean subscriptionOnHold;

    @SerializedName("onboarding_2021")
    public boolean onboarding2021;

    /**
     * Null when the JSON has no teams key; getTeams returns this same list object, not a copy.
     */
    public List<Team> teams;

    /**
     * setSubscription and getSubscription pass the same map in and out without copying.
     */
    public Map<String, String> subscription;

    public int getClimberId() {
        return climberId;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getSex() {
        return sex;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public String getCountriesClimbed() {
        return countriesClimbed;
    }

    public String getCragsClimbed() {
        return cragsClimbed;
    }

    public String getEnjoys() {
        return enjoys;
    }

    public boolean isBoulders() {
        return boulders;
    }

    public boolean isSport() {
        return sport;
    }

    public boolean isTrad() {
        return trad;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordConfirmation() {
        return passwordConfirmation;
    }

    public Photo getPhoto() {
        return photo;
    }

    public Photo getBackground() {
        return background;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getToken() {
        return token;
    }

    public String getAppLang() {
        return appLang;
    }

    public String getFcmTokenAndroid() {
        return fcmTokenAndroid;
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    /**
     * Returns the promotionalEmails field, the same one setPromotionalEmails assigns.
     */
    public boolean isPromotionalEmailsAccepted() {
        return promotionalEmails;
    }

    public boolean isTermsAccepted() {
        return termsAccepted;
    }

    public boolean isShowTodos() {
        return showTodos;
    }

    public boolean isShowTicks() {
        return showTicks;
    }

    public boolean isOnboarding2021() {
        return onboarding2021;
    }

    public List<Team> getTeams() {
        return teams;
    }

    public Map<String, String> getSubscription() {
        return subscription;
    }

    public String getSubscriptionExpired() {
        return subscriptionExpired;
    }

    /**
     * Setters assign directly and accept any value, including null strings, and none of them
     * touches a related field.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPrivacyAccepted(boolean privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }

    public void setTermsAccepted(boolean termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    public void setOnboarding2021(boolean onboarding2021) {
        this.onboarding2021 = onboarding2021;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public void setCountriesClimbed(String countriesClimbed) {
        this.countriesClimbed = countriesClimbed;
    }

    public void setCragsClimbed(String cragsClimbed) {
        this.cragsClimbed = cragsClimbed;
    }

    public void setEnjoys(String enjoys) {
        this.enjoys = enjoys;
    }

    public void setBoulders(boolean boulders) {
        this.boulders = boulders;
    }

    public void setSport(boolean sport) {
        this.sport = sport;
    }

    public void setTrad(boolean trad) {
        this.trad = trad;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public void setBackground(Photo background) {
        this.background = background;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppLang(String appLang) {
        this.appLang = appLang;
    }

    public void setFcmTokenAndroid(String fcmTokenAndroid) {
        this.fcmTokenAndroid = fcmTokenAndroid;
    }

    public void setPromotionalEmails(boolean promotionalEmails) {
        this.promotionalEmails = promotionalEmails;
    }

    public void setShowTodos(boolean showTodos) {
        this.showTodos = showTodos;
    }

    public void setShowTicks(boolean showTicks) {
        this.showTicks = showTicks;
    }

    public void setSubscription(Map<String, String> subscription) {
        this.subscription = subscription;
    }

    public void setSubscriptionExpired(String subscriptionExpired) {
        this.subscriptionExpired = subscriptionExpired;
    }
}
