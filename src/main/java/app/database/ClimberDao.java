/*
 * Persists the climber's profile, API token and subscription state in the Climber table, which is
 * read as a single row because every query asks for one row. saveApiToken creates or replaces the
 * row and caches the token in memory. saveClimber then fills the profile by Id and passes the
 * subscription to updateSubscription, which trims timestamps into the form that getClimber and
 * updateSubscriptionStatus later read. getApiToken serves the cached token before querying, and
 * clear drops both the cache and every row. Profile updates match by Id, so they write nothing
 * until a token has been saved for that Id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.sollevik.sollevik.models.ApiToken;
import com.sollevik.sollevik.models.Climber;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.api.service.SubscriptionManager;
import app.grade.DateUtils;
import app.grade.GradeTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ClimberDao {
    public SQLiteDatabase database;
    /**
     * In-memory copy of the stored token. It is set by saveApiToken or by the first successful
     * getApiToken, and reset by clear.
     */
    public ApiToken apiToken;

    public ClimberDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void clear() {
        // The cache is dropped so that a later getApiToken cannot return the token of a removed
        // row.
        this.apiToken = null;
        this.database.delete("Climber", null, null);
    }

    public Climber getClimber() {
        Climber climber = null;

        // The cursor is read by index, so each position here must match the getInt or getString
        // index used below. Inserting a column in the middle shifts every later read.
        final String[] columns = new String[] {
                "Id",
                "HomeTown",
                "Username",
                "FirstName",
                "LastName",
                "Email",
                "ClimberPhotoId",
                "ClimberBackgroundPhotoId",
                "Subscription",
                "SubscriptionPaidUntil",
                "SubCategory",
                "SubscriptionExpired",
                "SubscriptionOnHold",
                "TermsAccepted",
                "PrivacyAccepted",
                "PromotionalEmails",
                "GradingSystemBoulder",
                "GradingSystemSport",
                "GradingSystemTrad",
                "Sex",
                "Boulder",
                "Sport",
                "Trad",
                "Enjoys",
                "CragsClimbed",
                "CountriesClimbed",
                "Onboarding2021",
                "AppLang",
                "ShowTicks",
                "ShowTodos",
                "FcmTokenAndroid"
        };

        final Cursor cursor = this.database.query("Climber", columns, null, null, null, null, null, "1");

        if (cursor.moveToFirst()) {
            climber = new Climber();

            climber.setId(cursor.getInt(0));
            climber.setHomeTown(cursor.getString(1));

            climber.setUsername(cursor.getString(2));
            climber.setFirstName(cursor.getString(3));
            climber.setLastName(cursor.getString(4));
            climber.setEmail(cursor.getString(5));

            // A NULL photo column reads as 0 through getInt, so both NULL and 0 mean no photo.
            // saveClimber stores 0 when a photo's server id has no local mapping.
            if (cursor.getInt(6) != 0) {
                climber.setPhoto(AppDatabase.photos.getPhotoById(cursor.getInt(6)));
            }

            if (cursor.getInt(7) != 0) {
                climber.setBackground(AppDatabase.photos.getPhotoById(cursor.getInt(7)));
            }

            // The map is built only when a plan name is stored. Its keys match those that
            // updateSubscription reads, so the subscription round-trips between the two methods.
            if (cursor.getString(8) != null) {
                Map<String, String> subscription = new HashMap<>();
                subscription.put("plan_name", cursor.getString(8));
                subscription.put("paid_until", cursor.getString(9));
                subscription.put("subcategory", cursor.getString(10));
                climber.setSubscription(subscription);
            }

            // An empty string is what updateSubscription writes when there is no expiry, so it is
            // treated the same as NULL.
            if (cursor.getString(11) != null && !cursor.getString(11).equals("")) {
                climber.setSubscriptionExpired(cursor.getString(11));
            }

            climber.subscriptionOnHold = cursor.getInt(12) == 1;
            climber.setTermsAccepted(cursor.getInt(13) == 1);
            climber.setPrivacyAccepted(cursor.getInt(14) == 1);
            climber.setPromotionalEmails(cursor.getInt(15) == 1);
            climber.gradingSystemBoulder = cursor.getString(16);
            climber.gradingSystemSport = cursor.getString(17);
            climber.gradingSystemTrad = cursor.getString(18);

            climber.setSex(cursor.getString(19));
            climber.setBoulders(cursor.getInt(20) == 1);
            climber.setSport(cursor.getInt(21) == 1);
            climber.setTrad(cursor.getInt(22) == 1);
            climber.setEnjoys(cursor.getString(23));
            climber.setCragsClimbed(cursor.getString(24));
            climber.setCountriesClimbed(cursor.getString(25));
            climber.setOnboarding2021(cursor.getInt(26) == 1);
            climber.setAppLang(cursor.getString(27));
            climber.setShowTicks(cursor.getInt(28) == 1);
            climber.setShowTodos(cursor.getInt(29) == 1);
            climber.setFcmTokenAndroid(cursor.getString(30));
        }

        cursor.close();

        return climber;
    }

    public ApiToken getApiToken() {
        // The placeholder with id -1 is returned when no row exists. It is not cached, so the next
        // call queries again.
        ApiToken result = new ApiToken("token not found", -1);

        if (this.apiToken != null) {
            return this.apiToken;
        }

        final String[] columns = new String[]{"Id", "ApiToken"};
        final Cursor cursor = this.database.query("Climber", columns, null, null, null, null, null, "1");

        if (cursor.moveToFirst()) {
            result = new ApiToken(cursor.getString(1), cursor.getInt(0));
            this.apiToken = result;
        }

        cursor.close();
        Timber.i("token: %s", new Object[]{"[redacted]"});

        return result;
    }

    /**
     * Returns the boulder, sport and trad systems in that order. Each falls back to Font, French
     * and French respectively when its column is NULL or no row exists.
     */
    public String[] getGradingSystems() {
        String[] result = new String[3];
        final Cursor cursor = this.database.query(
                "Climber",
                new String[]{"GradingSystemBoulder", "GradingSystemSport", "GradingSystemTrad"},
                null,
                null,
                null,
                null,
                null,
                "1"
        );

        if (cursor.moveToFirst()) {
            result[0] = cursor.getString(0) != null ? cursor.getString(0) : "Font";
            result[1] = cursor.getString(1) != null ? cursor.getString(1) : "French";
            result[2] = cursor.getString(2) != null ? cursor.getString(2) : "French";
        } else {
            result[0] = "Font";
            result[1] = "French";
            result[2] = "French";
        }

        cursor.close();
        return result;
    }

    /**
     * Returns the raw JSON written by saveClimber, or null when there is no row or the column is
     * NULL.
     */
    public String getGradeSystemsJson() {
        String result = null;

        final String[] columns = new String[]{"GradeSystemsJson"};
        final Cursor cursor = this.database.query("Climber", columns, null, null, null, null, null, "1");

        if (cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                result = cursor.getString(0);
            }
        }

        cursor.close();
        return result;
    }

    /**
     * Follows the same pattern as getGradeSystemsJson, but for the grade table column.
     */
    public String getGradeTableJson() {
        String result = null;

        final String[] columns = new String[]{"GradeTableJson"};

        final Cursor cursor = this.database.query("Climber", columns, null, null, null, null, null, "1");

        if (cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                result = cursor.getString(0);
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Returns 1 for an active subscription, 0 for an expired one and -1 when there is none,
     * and stores the result as LastSubStatus.
     */
    public int updateSubscriptionStatus() {
        // Stays -1 when the table has no row; the update below still writes it, but then touches
        // no row.
        int result = -1;

        final String[] columns = new String[]{"SubscriptionPaidUntil", "SubscriptionExpired"};
        final Cursor climberCursor = this.database.query("Climber", columns, null, null, null, null, null, "1");

        if (climberCursor.moveToFirst()) {
            final String paidUntil = climberCursor.getString(0);
            final String subscriptionExpired = climberCursor.getString(1);

            // Expiry takes precedence: a non-empty SubscriptionExpired gives 0 even when paidUntil
            // lies in the future.
            if (subscriptionExpired != null && !subscriptionExpired.equals("")) {
                result = 0;
            } else if (paidUntil == null) {
                result = -1;
            } else {
                // paidUntil is stored in the space-separated form that updateSubscription writes
                // and is parsed as UTC. If now is before it the result is 1; at or after it the
                // result is 0.
                final Date paidUntilDate = DateUtils.parseUtcDate(paidUntil);
                final Date current = new Date();

                if (current.before(paidUntilDate)) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        }

        climberCursor.close();

        final ContentValues values = new ContentValues();
        values.put("LastSubStatus", result);
        // With no where clause, the status is written to every row of the table.
        this.database.update("Climber", values, null, null);

        return result;
    }

    public void saveClimber(final Climber climber, final SparseIntArray serverIds) {
        final ContentValues values = new ContentValues();
        // serializeNulls only affects null fields inside the objects. A null gradeTable or
        // gradeSystems serialises to the text null, which is turned back into SQL NULL below.
        final Gson gson = new GsonBuilder().serializeNulls().create();

        // HomeTown is skipped when null, so a stored value is kept. The other text fields are
        // written even when null and overwrite what was stored.
        if (climber.getHomeTown() != null) {
            values.put("HomeTown", climber.getHomeTown());
        }

        values.put("Username", climber.getUsername());
        values.put("FirstName", climber.getFirstName());
        values.put("LastName", climber.getLastName());
        values.put("Email", climber.getEmail());

        if (climber.getPhoto() != null) {
            // serverIds maps a photo's server id to its local row id. SparseIntArray.get returns 0
            // for an unmapped key, which getClimber then reads as no photo.
            values.put("ClimberPhotoId", serverIds.get(climber.getPhoto().getServerId()));
            Timber.i("storeClimber, photoId: %d", serverIds.get(climber.getPhoto().getServerId()));
        }

        if (climber.getBackground() != null) {
            values.put("ClimberBackgroundPhotoId", serverIds.get(climber.getBackground().getServerId()));
            Timber.i("storeClimber, backgroundPhotoId: %d", serverIds.get(climber.getBackground().getServerId()));
        }

        values.put("GradingSystemBoulder", climber.gradingSystemBoulder);
        values.put("GradingSystemSport", climber.gradingSystemSport);
        values.put("GradingSystemTrad", climber.gradingSystemTrad);

        String gradeTableJson = gson.toJson(climber.gradeTable);
        if (gradeTableJson.equals("null")) {
            gradeTableJson = null;
        }
        values.put("GradeTableJson", gradeTableJson);

        String gradeSystemsJson = gson.toJson(climber.gradeSystems);
        if (gradeSystemsJson.equals("null")) {
            gradeSystemsJson = null;
        }
        values.put("GradeSystemsJson", gradeSystemsJson);

        // ContentValues stores these booleans as 1 or 0, matching the == 1 checks in getClimber.
        values.put("TermsAccepted", climber.isTermsAccepted());
        values.put("PrivacyAccepted", climber.isPrivacyAccepted());
        values.put("PromotionalEmails", climber.isPromotionalEmailsAccepted());

        values.put("Sex", climber.getSex());
        values.put("Boulder", climber.isBoulders());
        values.put("Sport", climber.isSport());
        values.put("Trad", climber.isTrad());
        values.put("Enjoys", climber.getEnjoys());
        values.put("CragsClimbed", climber.getCragsClimbed());
        values.put("CountriesClimbed", climber.getCountriesClimbed());
        values.put("Onboarding2021", climber.isOnboarding2021());
        values.put("AppLang", climber.getAppLang());
        values.put("ShowTicks", climber.isShowTicks());
        values.put("ShowTodos", climber.isShowTodos());
        values.put("FcmTokenAndroid", climber.getFcmTokenAndroid());

        // Updates only the row whose Id matches. If saveApiToken has not yet created that row,
        // nothing is written here or by updateSubscription.
        this.database.update("Climber", values, "Id = ?", new String[]{Integer.toString(climber.getId())});

        // The subscription columns are written in a second update with their own timestamp
        // trimming. With a null subscription, only the expiry and on-hold columns change.
        this.updateSubscription(climber.getId(), climber.getSubscription(), climber.getSubscriptionExpired(), climber.subscriptionOnHold);

        // The grade tables are reloaded only after both updates have stored the new grade JSON and
        // systems.
        GradeTable.INSTANCE.loadGradeTables();
        GradeTable.INSTANCE.loadDefaults();
    }

    public void saveApiToken(int climberId, final String token) {
        final ContentValues values = new ContentValues();
        values.put("Id", climberId);
        values.put("ApiToken", token);
        // replace inserts a row holding only Id and ApiToken. On a unique-key conflict it first
        // removes the conflicting row, so the other columns of that row are not kept.
        this.database.replace("Climber", null, values);
        // The cache is set directly, so getApiToken returns this token without querying.
        this.apiToken = new ApiToken(token, climberId);
    }

    /**
     * The caller chooses the columns; each key in values must name a Climber column, or the update
     * fails.
     */
    public void updateClimber(int climberId, final ContentValues values) {
        this.database.update("Climber", values, "Id = ?", new String[]{Integer.toString(climberId)});
    }

    public void updateSubscription(int climberId, final Map<String, String> subData, final String subExpired, final boolean onHold) {
        final ContentValues values = new ContentValues();

        if (subData != null) {
            values.put("Subscription", subData.get("plan_name"));
            values.put("SubCategory", subData.get("subcategory"));
            // Keeps the first 19 characters of paid_until and turns the first T into a space, so
            // an ISO timestamp loses any fraction or zone suffix and becomes a space-separated
            // date-time. A missing value, or one shorter than 19 characters, throws.
            values.put("SubscriptionPaidUntil", subData.get("paid_until").substring(0, 19).replaceFirst("T", " "));
        }

        if (subExpired != null) {
            values.put("SubscriptionExpired", subExpired.substring(0, 19).replaceFirst("T", " "));
        } else {
            // An empty string, not NULL, marks no expiry; getClimber and updateSubscriptionStatus
            // both treat it as not expired.
            values.put("SubscriptionExpired", "");
        }

        values.put("SubscriptionOnHold", onHold);
        this.database.update("Climber", values, "Id = ?", new String[]{Integer.toString(climberId)});
        // The manager's cache is cleared after every subscription write, including writes that
        // change only the on-hold flag.
        SubscriptionManager.clearCache();
    }
}
