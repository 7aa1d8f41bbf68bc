/*
 * Static Android utilities shared across the app: connectivity and Google Play services checks,
 * system fonts, the app's version, update prompts that open its store page, SIM and network
 * country codes, stream reading and copying, a cache-busting value, DNS lookup and pixel sizes for
 * the timeline rows. The methods hold no state; each reads what it needs from the Context passed
 * in, and every dp size goes through the private dp converter so it scales with screen density.
 */
package app.recordtv.library.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Random;

/**
 * Static helpers for connectivity, fonts, the app's version and store page, the device's country
 * and the timeline row metrics.
 */
public class Helper {

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        // A missing ConnectivityManager and no active network both count as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getTypefaceBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getTypefaceLight(Context context) {
        // The light weight is a separate family name rather than a style flag, since Typeface
        // styles only cover normal, bold and italic.
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * The installed package's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 fetch only the basic package info, which includes versionCode; a
            // NameNotFoundException gives 0 as the "unknown" value.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * An update the user cannot dismiss: the only way on is the app's store page.
     */
    public static void forceUpdateApp(Activity activity) {
        updateDialog(activity, "A new version is required to keep watching. Please update the app.", false);
    }

    /**
     * A recommended update that the user may put off.
     */
    public static void recUpdateApp(Activity activity) {
        updateDialog(activity, "A new version is available. Update now?", true);
    }

    /**
     * dismissable decides three things: whether back or an outside tap can cancel, whether a Later
     * button exists, and whether Update closes the dialog.
     */
    private static void updateDialog(final Activity activity, String message, final boolean dismissable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update")
                .setMessage(message)
                .setCancelable(dismissable)
                .setPositiveButton("Update", null);
        if (dismissable) {
            builder.setNegativeButton("Later", null);
        }
        // getButton returns the button only once the dialog is shown, so the listener can only be
        // set after builder.show().
        final AlertDialog dialog = builder.show();
        // Update opens the store page; only a recommended update's prompt closes then, a forced
        // one stays up.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
                if (dismissable) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The SIM's country code, "" without a SIM.
     */
    public static String detectUsingCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // A missing TelephonyManager and a null ISO both become "", so callers can compare strings
        // without null checks.
        return iso == null ? "" : iso;
    }

    /**
     * The network's country code, "" when there is none.
     */
    public static String detectUsingNetwork(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        // Same null handling as detectUsingCarrier, but for the registered network rather than the
        // SIM.
        return iso == null ? "" : iso;
    }

    public static boolean isGooglePlayServices(Context context) {
        try {
            // Google Play services counts as present when its package is installed; neither its
            // enabled state nor its version is checked.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A fresh value for a query parameter, so that no cache answers the request.
     */
    public static String randomCookie() {
        // The millisecond clock is followed directly by a random number from 0 to 99999 with no
        // separator, so the length varies; a new Random per call makes two calls in the same
        // millisecond differ in most cases.
        return System.currentTimeMillis() + "" + new Random().nextInt(100000);
    }

    public static String inputStreamToString(InputStream in) {
        StringBuilder builder = new StringBuilder();
        try {
            // Reads UTF-8 line by line, and every line, the last included, gets a '\n', so
            // "a\r\nb" becomes "a\nb\n" and an empty stream gives "". On IOException the partial
            // text is dropped and null is returned, which callers must check.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    public static boolean copyInputStreamToFile(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and the > 0 test also stops on a 0-byte read. Both
            // streams are closed only on success; any IOException returns false.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The DNS servers in use, as the system properties give them, e.g. "DNS1: 8.8.8.8, DNS2: ".
     */
    public static String getDNSInfo() {
        StringBuilder info = new StringBuilder();
        try {
            // SystemProperties is not public API, so it is reached by reflection, and its static
            // get(String) is invoked with a null receiver. Any failure appends "unknown" to
            // whatever was already built, e.g. just "unknown" if the class is missing.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (int i = 1; i <= 2; i++) {
                // Reads net.dns1 and net.dns2; an unset property reads as an empty string, as in
                // the example above.
                info.append(i > 1 ? ", " : "").append("DNS").append(i).append(": ").append(get.invoke(null, "net.dns" + i));
            }
        } catch (Exception e) {
            info.append("unknown");
        }
        return info.toString();
    }

    public static int getHeaderHeight(Context context) {
        return dp(context, 48);
    }

    /**
     * The width of the schedule strip, which spans 2.5 hours.
     */
    public static int getRightPanelWidth(Context context) {
        // At 600 dp for 150 minutes the strip draws 4 dp per minute, or 240 dp per hour.
        return dp(context, 600);
    }

    public static int getHalfDp(Context context) {
        // Rounding can give 0 px on low-density screens: 0.5 dp at density 0.75 is 0.375 px, which
        // rounds to 0, so the floor of 1 px keeps hairlines visible. At density 2.0 it is exactly
        // 1 px.
        return Math.max(1, dp(context, 0.5f));
    }

    public static int getOneDp(Context context) {
        return Math.max(1, dp(context, 1));
    }

    public static int getGeneralMargin(Context context) {
        return dp(context, 8);
    }

    public static ImageView createDivider(Context context, int color) {
        // No size is set here, so the layout params the divider is added with decide its extent.
        ImageView divider = new ImageView(context);
        divider.setBackgroundColor(color);
        return divider;
    }

    private static int dp(Context context, float dp) {
        // applyDimension multiplies dp by the display density, and Math.round gives whole pixels,
        // e.g. 48 dp at density 3.0 is 144 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
