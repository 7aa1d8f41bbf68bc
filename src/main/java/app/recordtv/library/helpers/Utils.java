/*
 * Small shared helpers: parsing the UTC timestamp strings of the user info and sending an app-wide
 * broadcast by action name.
 */
package app.recordtv.library.helpers;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * Reads an ISO 8601 date of the user info, e.g. "2026-12-31T23:59:59.000Z".
     */
    public static Date parseDefaultDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The trailing 'Z' is matched as a literal, so UTC must be set explicitly for the time to
        // be read correctly.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date);
    }

    public static void sendBroadcastNotification(String name, Context context) {
        context.sendBroadcast(new Intent(name));
    }
}
