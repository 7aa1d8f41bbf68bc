/*
 * Static helpers that each read or write one value in its own SharedPreferences file:
 * channel-added status, first and last country, last channel number and index, reload, first-run
 * and update flags, an NRIC number, category index, premium expiry and first install version code.
 * Each getter returns a fixed default when its key is missing. Each clear method wipes its whole
 * file with commit. Two bundle methods clear a group of files, and one of them keeps the first-run
 * flag.
 */
package app.recordtv.library.models;

import android.content.Context;
import android.content.SharedPreferences;

public class UserData {


    public static void saveAddChannelStatus(Context context, boolean is_channels_added) {

        // Each value gets its own preferences file, so the clear methods can wipe one value by
        // clearing the whole file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("add_channel_stat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("add_channel_status", is_channels_added);
        editor.apply();

    }

    public static boolean getAddChannelStatus(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("add_channel_stat", Context.MODE_PRIVATE);
        return preferences.getBoolean("add_channel_status", false);
    }

    /**
     * clear removes every key in this file. commit writes synchronously, so a read right after
     * returns the default false.
     */
    static void clearAddChannelStatus(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("add_channel_stat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }

    public static void saveCountryFirstOpen(Context ctx, String country_code) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("country_first_open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("country_first_code", country_code);
        editor.apply();

    }

    public static String getCountryFirstOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("country_first_open", Context.MODE_PRIVATE);
        // The default "sg" and any stored code are upper-cased on read; saving "my" reads back as
        // "MY".
        return preferences.getString("country_first_code", "sg").toUpperCase();
    }

    static void clearCountryFirstOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("country_first_open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }


    public static void saveCountryLastOpen(Context ctx, String country_code) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("country_last_open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("country_code", country_code);
        editor.apply();

    }

    public static String getCountryLastOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("country_last_open", Context.MODE_PRIVATE);
        // Same upper-casing as the first-open country, but in a separate file that clearPrefData
        // does not touch.
        return preferences.getString("country_code", "sg").toUpperCase();
    }

    static void clearCountryLastOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("country_last_open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }

    //App Opened channel status
    public static void saveChannelLastOpen(Context ctx, int channel_number) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Channel_Last_Open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("last_channel", channel_number);
        editor.apply();

    }

    public static int getChannelLastOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("Channel_Last_Open", Context.MODE_PRIVATE);
        // Returns 120 when no channel number has been saved.
        return preferences.getInt("last_channel", 120);
    }

    /**
     * Uses a file named differently from the one saveChannelLastOpen uses. clearChannelLastOpen
     * clears only that other file, so this index survives both bundle clears.
     */
    public static void setLastChannelIndex(Context ctx, int position) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Last_Channel_Open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("last_channel_index", position);
        editor.apply();

    }

    public static int getLastChannelIndex(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("Last_Channel_Open", Context.MODE_PRIVATE);
        return preferences.getInt("last_channel_index", 0);
    }

    static void clearChannelLastOpen(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("Channel_Last_Open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }

    //isAppReloaded Status
    public static void setAppReload(Context ctx, boolean appReload) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("isAppReload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_app_reload", appReload);
        // commit blocks until the value is written, unlike the apply calls used by the earlier
        // setters.
        editor.commit();

    }

    public static boolean getAppReload(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppReload", Context.MODE_PRIVATE);
        // Defaults to true, so an install that never wrote the flag reads true.
        return preferences.getBoolean("is_app_reload", true);
    }

    static void clearAppReload(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppReload", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }

    public static void setAppOpenFirstTime(Context ctx, boolean isFirstTime) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("isAppOpenFist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_first_time", isFirstTime);
        editor.commit();

    }

    public static boolean getAppOpenFirstTime(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppOpenFist", Context.MODE_PRIVATE);
        // Defaults to true until something stores false.
        return preferences.getBoolean("is_first_time", true);
    }

    static void clearAppOpenFirstTime(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppOpenFist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }


    /**
     * Renaming the file or key makes every install read the default true again.
     */
    public static void setAppUpdated(Context ctx, boolean isUpdated) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("isAppUpdated46", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_app_updated46", isUpdated);
        editor.commit();

    }

    public static boolean getAppUpdated(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppUpdated46", Context.MODE_PRIVATE);
        // Also defaults to true when nothing has been written.
        return preferences.getBoolean("is_app_updated46", true);
    }

    static void clearAppUpdated(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("isAppUpdated46", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }



    public static void setNRICNumber(Context ctx, String nric_number) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("nricNumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nric_number", nric_number);
        editor.commit();

    }

    public static String getNRICNumber(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("nricNumber", Context.MODE_PRIVATE);
        return preferences.getString("nric_number", "");
    }


    static void clearNRICNumber(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("nricNumber", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }


    public static boolean getNRICVerified(Context ctx) {
        // Counts as verified whenever any non-empty number is stored; the value's format is not
        // checked.
        return !((getNRICNumber(ctx)).equals(""));

    }


    //Last opened category index
    public static void setCategoryIndex(Context ctx, int position) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("Category_Last_Open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("category_index", position);
        editor.commit();

    }

    public static int getCategoryIndex(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("Category_Last_Open", Context.MODE_PRIVATE);
        // Returns 2 when no category index has been saved.
        return preferences.getInt("category_index", 2);
    }


    static void clearCategoryIndex(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("Category_Last_Open", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

    }


    public static void setPremiumExpireDateLocal(Context ctx, long timeStamp) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("PremiumUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("premiumExpireDate", timeStamp);
        editor.apply();

    }

    public static long getPremiumExpireDateLocal(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("PremiumUser", Context.MODE_PRIVATE);
        // Returns 0 when no expiry has been saved.
        return preferences.getLong("premiumExpireDate", 0);
    }


    public static void setFirstInstallVersionCode(Context ctx, int ver) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("versionCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The int is widened and stored as a long. It must be read back with getLong, because
        // getInt on a long value throws ClassCastException.
        editor.putLong("version_code", ver);

        editor.apply();
    }

    public static long getFirstInstallVersionCode(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("versionCode", Context.MODE_PRIVATE);
        return preferences.getLong("version_code", 0);
    }

    /**
     * Clears seven files. The last-open country, last channel index, update flag, premium expiry
     * and version code survive.
     */
    public static void clearPrefData(Context ctx) {

        clearAddChannelStatus(ctx);
        clearAppOpenFirstTime(ctx);
        clearAppReload(ctx);
        clearCategoryIndex(ctx);
        clearChannelLastOpen(ctx);
        clearCountryFirstOpen(ctx);
        clearNRICNumber(ctx);

    }

    /**
     * The same as clearPrefData except the first-run flag is kept, so six files are cleared.
     */
    public static void clearPrefDataKeepFirstTime(Context ctx) {

        clearAddChannelStatus(ctx);
        clearAppReload(ctx);
        clearCategoryIndex(ctx);
        clearChannelLastOpen(ctx);
        clearCountryFirstOpen(ctx);
        clearNRICNumber(ctx);

    }


}
