package app.recordtv.library.helpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches an M3U playlist and reads one of its entries: the text after a "#EXTINF:0 " marker, i.e.
 * the attributes, the display name after the comma and, on the next line, the stream URL.
 */
public class PlaylistHelper {

    /**
     * The body of an HTTP GET, empty when the request fails.
     */
    public static StringBuffer request(String url) {
        StringBuffer buffer = new StringBuffer();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String body = Helper.inputStreamToString(connection.getInputStream());
                if (body != null) {
                    buffer.append(body);
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static String getChannelName(String entry) {
        return attribute(entry, "tvg-name");
    }

    public static String getChannelCountry(String entry) {
        return attribute(entry, "tvg-country");
    }

    public static String getChannelCategory(String entry) {
        return attribute(entry, "group-title");
    }

    public static String getChannelLanguage(String entry) {
        return attribute(entry, "tvg-language");
    }

    public static String getChannelID(String entry) {
        return attribute(entry, "tvg-id");
    }

    /**
     * The first line after the attributes line that is not a comment.
     */
    public static String getUrlChannel(String entry) {
        String[] lines = entry.split("\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                return line;
            }
        }
        return "";
    }

    private static String attribute(String entry, String name) {
        String firstLine = entry.split("\n", 2)[0];
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(firstLine);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
