/*
 * Reads and writes app settings and sync bookkeeping in Android SharedPreferences. Each getter
 * falls back to a fixed default when its key is absent. Most values live in the file named by the
 * shared_pref_file_key string, reached through getPreferences, while the nine category switches go
 * through PreferenceManager's default preferences. Static members either take a Context or use the
 * MyApplication instance, whereas the ascent, subscription, purchase, list-type and topo methods
 * are instance methods and need an AppPreferences object. Ascent status combines a stored enum
 * name with a stored sync timestamp, so getAscentsStatus depends on what updateAscentsSyncTime and
 * clearAscentsSync leave behind.
 */
package app.grade;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollevik.sollevik.MyApplication;
import com.sollevik.sollevik.R;

import app.crag.loader.AscentRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppPreferences {

    /**
     * Every file-backed accessor in this class goes through here, so changing the file key or mode
     * moves all of those values at once; MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_file_key), Context.MODE_PRIVATE);
    }

    public static void setUsingOldDatabase(boolean usingOldDatabase) {
        SharedPreferences preferences =
                getPreferences(MyApplication.getInstance());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("usingOldDatabase", usingOldDatabase);
        // apply() updates the in-memory values at once and writes to disk in the background, which
        // is the write pattern used throughout this class.
        editor.apply();
    }

    /**
     * Returns true until setUsingOldDatabase(false) has been saved, and again after
     * clearPreferences empties the file.
     */
    public static boolean isUsingOldDatabase() {
        return getPreferences(MyApplication.getInstance()).getBoolean("usingOldDatabase", true);
    }

    /**
     * Also defaults to true, so an empty file reads as "update all crags" until
     * setUpdateAllCrags(false) is saved.
     */
    public static boolean isUpdateAllCrags() {
        return getPreferences(MyApplication.getInstance()).getBoolean("updateAllCrags", true);
    }

    /**
     * Stores the current time as epoch milliseconds under a key taken from string resources;
     * clearOfflineFlags removes the same key.
     */
    public static void saveCragDownloadTime(Context context) {
        Date date = new Date();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(context.getString(R.string.crag_download_time), date.getTime());
        editor.apply();
    }

    /**
     * Falls back to 1, not 0, when nothing is saved; the Long is boxed from a primitive, so
     * callers never receive null.
     */
    public static Long getCragDownloadTime(Context context) {
        return getPreferences(context).getLong(context.getString(R.string.crag_download_time), 1);
    }

    /**
     * Removes every key in the file from getPreferences, ascent sync state and subscription values
     * included; the switches are stored through PreferenceManager's default preferences instead.
     */
    public static void clearPreferences() {
        SharedPreferences.Editor editor =
                getPreferences(MyApplication.getInstance()).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Drops only the crag download time and offlineUpdateRequired, so getCragDownloadTime falls
     * back to 1 afterwards while every other setting stays.
     */
    public static void clearOfflineFlags() {
        SharedPreferences.Editor editor =
                getPreferences(MyApplication.getInstance()).edit();
        editor.remove(MyApplication.getInstance().getString(R.string.crag_download_time));
        editor.remove("offlineUpdateRequired");
        editor.apply();
    }

    /**
     * The index order is shared with getSwitches and setDefaultSwitches: 0 boulder, 1 sport, 2
     * trad, 3 dws, 4 free, 5 accommodation, 6 climbing shop, 7 climbing guide, 8 gym. The array
     * needs at least nine entries, or an ArrayIndexOutOfBoundsException is thrown before apply()
     * and nothing is saved.
     */
    public static void saveSwitches(Context context, boolean[] switches) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.boulder_switch), switches[0]);
        editor.putBoolean(context.getString(R.string.sport_switch), switches[1]);
        editor.putBoolean(context.getString(R.string.trad_switch), switches[2]);
        editor.putBoolean(context.getString(R.string.dws_switch), switches[3]);
        editor.putBoolean(context.getString(R.string.free_switch), switches[4]);
        editor.putBoolean(context.getString(R.string.accommodation_switch), switches[5]);
        editor.putBoolean(context.getString(R.string.climbing_shop_switch), switches[6]);
        editor.putBoolean(context.getString(R.string.climbing_guide_switch), switches[7]);
        editor.putBoolean(context.getString(R.string.gym_switch), switches[8]);
        editor.apply();
    }

    /**
     * Builds a new nine-element array in the same index order as saveSwitches; every switch
     * defaults to true except free at index 4, which defaults to false.
     */
    public static boolean[] getSwitches(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return new boolean[]{
                preferences.getBoolean(context.getString(R.string.boulder_switch), true),
                preferences.getBoolean(context.getString(R.string.sport_switch), true),
                preferences.getBoolean(context.getString(R.string.trad_switch), true),
                preferences.getBoolean(context.getString(R.string.dws_switch), true),
                preferences.getBoolean(context.getString(R.string.free_switch), false),
                preferences.getBoolean(context.getString(R.string.accommodation_switch), true),
                preferences.getBoolean(context.getString(R.string.climbing_shop_switch), true),
                preferences.getBoolean(context.getString(R.string.climbing_guide_switch), true),
                preferences.getBoolean(context.getString(R.string.gym_switch), true)
        };
    }

    /**
     * Writes exactly the fallbacks used by getSwitches, so getSwitches returns the same array
     * afterwards as it would for an empty file, but with the keys now present.
     */
    public static void setDefaultSwitches(Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.boulder_switch), true);
        editor.putBoolean(context.getString(R.string.sport_switch), true);
        editor.putBoolean(context.getString(R.string.trad_switch), true);
        editor.putBoolean(context.getString(R.string.dws_switch), true);
        editor.putBoolean(context.getString(R.string.free_switch), false);
        editor.putBoolean(context.getString(R.string.accommodation_switch), true);
        editor.putBoolean(context.getString(R.string.climbing_shop_switch), true);
        editor.putBoolean(context.getString(R.string.climbing_guide_switch), true);
        editor.putBoolean(context.getString(R.string.gym_switch), true);
        editor.apply();
    }

    public static void setUpdateAllCrags(boolean updateAllCrags) {
        SharedPreferences preferences =
                getPreferences(MyApplication.getInstance());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("updateAllCrags", updateAllCrags);
        editor.apply();
    }

    /**
     * The key stores the negation of "shown", so the message counts as pending until
     * setFilterMessageShown(true) writes false.
     */
    public static boolean isFilterMessagePending() {
        SharedPreferences preferences =
                getPreferences(MyApplication.getInstance());
        return preferences.getBoolean("filterMessageNotShown", true);
    }

    /**
     * Inverts its argument before storing: passing true saves filterMessageNotShown as false,
     * which makes isFilterMessagePending return false.
     */
    public static void setFilterMessageShown(boolean isFilterMessageShown) {
        SharedPreferences preferences =
                getPreferences(MyApplication.getInstance());

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("filterMessageNotShown", !isFilterMessageShown);
        editor.apply();
    }

    /**
     * Missing keys count as 0: with nothing stored, isCountBelow(ctx, key, 1) is true and
     * isCountBelow(ctx, key, 0) is false.
     */
    public static boolean isCountBelow(Context context, String key, int value) {
        SharedPreferences preferences =
                getPreferences(context);
        return preferences.getInt(key,0) < value;
    }

    /**
     * Reads the current count, defaulting to 0, and writes it back plus one; after two calls
     * isCountBelow(ctx, key, 3) is true and isCountBelow(ctx, key, 2) is false.
     */
    public static void incrementCount(Context context, String key) {
        SharedPreferences preferences =
                getPreferences(context);
        preferences.edit().putInt(key,
                preferences.getInt(key,0) + 1).apply();
    }

  /**
   * Only DOWNLOADING is taken from the stored status; every other result is worked out from
   * ascentsSyncTime, so a stored OK or UPDATE_REQUIRED is never returned as such.
   */
  public AscentRepository.SyncStatus getAscentsStatus() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    // Enum.valueOf throws IllegalArgumentException if the stored string is not a SyncStatus
    // constant name; a missing key yields NO_ASCENTS_IN_DB.
    AscentRepository.SyncStatus status = AscentRepository.SyncStatus.valueOf(
        preferences.getString("ascentsStatus", AscentRepository.SyncStatus.NO_ASCENTS_IN_DB.toString()));

    // An in-progress download wins over any timestamp check.
    if (status == AscentRepository.SyncStatus.DOWNLOADING) {
      return status;
    }

    long ascentsSyncTime = preferences.getLong("ascentsSyncTime", 0);

    // Zero means no sync time is stored, for example after clearAscentsSync; the status is written
    // too, so the stored value matches what is returned.
    if (ascentsSyncTime == 0) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("ascentsStatus", AscentRepository.SyncStatus.NO_ASCENTS_IN_DB.toString());
      editor.apply();
      return AscentRepository.SyncStatus.NO_ASCENTS_IN_DB;
    } else {
      // Arguments are (end, start) and integer division truncates: a sync 90 seconds ago gives
      // 90000 / 60000 = 1, so UPDATE_REQUIRED, while one 30 seconds ago gives 0 and falls through
      // to OK.
      long minutesSinceSync = DateUtils.minutesBetween(new Date().getTime(), ascentsSyncTime);
      if (minutesSinceSync > 0) {
        return AscentRepository.SyncStatus.UPDATE_REQUIRED;
      }
    }

    return AscentRepository.SyncStatus.OK;
  }

  /**
   * Stores the enum name, which getAscentsStatus reads back with valueOf but returns directly only
   * when it is DOWNLOADING.
   */
  public void setAscentsStatus(AscentRepository.SyncStatus status) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("ascentsStatus", status.toString());
    editor.apply();
  }

  /**
   * With both keys removed, the next getAscentsStatus sees a zero sync time and reports
   * NO_ASCENTS_IN_DB.
   */
  public void clearAscentsSync() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.remove("ascentsStatus");
    editor.remove("ascentsSyncTime");
    editor.apply();
  }

  public void updateAscentsSyncTime() {
    SharedPreferences preferences = getPreferences(MyApplication.getInstance());

    SharedPreferences.Editor editor = preferences.edit();

    Date date = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.setTimeZone(TimeZone.getTimeZone("GMT0"));
    // getTimeInMillis gives epoch milliseconds for the instant, the same scale as new
    // Date().getTime() that getAscentsStatus compares against.
    editor.putLong("ascentsSyncTime", cal.getTimeInMillis());
    editor.apply();
  }

  public int getSubscriptionStatus() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    // Returns -1 when no status has been stored; any stored int is passed through unchanged.
    return preferences.getInt("subscriptionStatus", -1);
  }

  public void setSubscriptionStatus(int status) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("subscriptionStatus", status);
    editor.apply();
  }

  public boolean isPurchaseProcessing() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    // The purchase-processing, on-hold and high-res topo flags in this class all default to false
    // when absent.
    return preferences.getBoolean("purchaseProcessing", false);
  }

  public void setPurchaseProcessing(boolean flag) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("purchaseProcessing", flag);
    editor.apply();
  }

  public boolean isOnHoldNotified() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    return preferences.getBoolean("onHoldNotified", false);
  }

  public void setOnHoldNotified(boolean flag) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("onHoldNotified", flag);
    editor.apply();
  }

  public String getAscentListType() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    // Kept as a string, defaulting to "0" until setAscentListType stores another value.
    return preferences.getString("ascentListType", "0");
  }

  public void setAscentListType(String ascentListType) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("ascentListType", ascentListType);
    editor.apply();
  }

  public boolean isHighResToposEnabled() {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    return preferences.getBoolean("highResToposEnabled", false);
  }

  public void setHighResToposEnabled(boolean value) {
    Context context = MyApplication.getInstance();
    SharedPreferences preferences = getPreferences(context);

    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("highResToposEnabled", value);
    editor.apply();
  }
}
