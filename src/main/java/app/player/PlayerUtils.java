/*
 * Collects stateless static helpers for the player: dp-to-pixel conversion, duration text, SVG
 * icon loading, URL encoding, ad tag macro filling, localized error lookup, language normalising
 * and a logging hook. buildAdTagUrl relies on replaceMacro and urlEncode, and loadDrawable relies
 * on dpToPxInt. Several helpers read device data through the passed Context, such as display
 * density, app label, package name, ANDROID_ID and the Wi-Fi address.
 */
package app.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.location.Location;

public class PlayerUtils {

    /**
     * normalizeLanguage matches codes against this list case-sensitively, so "DE" or null falls
     * back to "en".
     */
    public static final String[] SUPPORTED_LANGUAGES = new String[]{"en", "es", "de", "fr", "it", "ru", "pt", "sr", "me", "hr", "bs", "sl"};

    public static float dpToPx(float dp, Context context) {
        // Metrics says pixel = dp * (density / DEFAULT_DENSITY)
        // Thus pixel = dp * (densityDpi / 160.0)
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // DENSITY_DEFAULT is 160, so at 480 dpi, 24 dp gives 24 * 3 = 72 pixels.
        float pixels = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return pixels;
    }

    public static int dpToPxInt(int dp, Context context) {
        float pixels = dpToPx(dp, context);
        // Rounds to the nearest pixel: 24 dp at 213 dpi is 31.95, returned as 32.
        return Math.round(pixels);
    }

    /**
     * Turns a whole-second count into text. Under a minute gives "N sec", under an hour gives
     * "MM:SS", and anything longer gives "H:MM:SS"; minutes and seconds are padded to two digits
     * but hours are not. For example "125" gives "02:05" and "3725" gives "1:02:05". Null,
     * non-numeric or out-of-range input throws NumberFormatException, which is caught, and "0" is
     * returned.
     */
    public static String formatDuration(String durationInSeconds) {
        try {
            int seconds = Integer.parseInt(durationInSeconds);
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            seconds = seconds % 60;
            String time = "";
            // An input of "0" also lands here and gives "0 sec".
            if (hours == 0 && minutes == 0) {
                time = seconds + " sec";
            } else if (hours == 0) {
                if (minutes >= 10) {
                    time = (seconds >= 10) ? minutes + ":" + seconds : minutes + ":" + "0" + seconds;
                } else {
                    time = (seconds >= 10) ? "0" + minutes + ":" + seconds : "0" + minutes + ":" + "0" + seconds;
                }
            } else {
                if (minutes >= 10) {
                    time = (seconds >= 10) ? hours + ":" + minutes + ":" + seconds : hours + ":" + minutes + ":" + "0" + seconds;
                } else {
                    time = (seconds >= 10) ? hours + ":" + "0" + minutes + ":" + seconds : hours + ":" + "0" + minutes + ":" + "0" + seconds;
                }
            }

            return time;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return "0";
    }

    /**
     * Rebuilds the SVG root before parsing. Only the text after the first "><" is kept, and it is
     * wrapped in a new svg root with the namespace, a 24 dp square size in pixels and a closing
     * "</svg>", so the original root's attributes are dropped. Input with no "><", or whose first
     * tag has no space, throws ArrayIndexOutOfBoundsException, which the catch below does not
     * cover.
     */
    public static Drawable loadDrawable(String svg, Context context) {
        try {
            String[] firstSplit = svg.split("><", 2);
            String[] tagOpenSplit = firstSplit[0].split(" ");
            String type = tagOpenSplit[0];
            String sizeWithClosedTag = tagOpenSplit[1];

            int width = PlayerUtils.dpToPxInt(24, context);
            int height = PlayerUtils.dpToPxInt(24, context);

            String utilAttrs = "width=\"" + width + "\" height=\"" + height + "\"";

            svg = "<svg " + "xmlns=\"http://www.w3.org/2000/svg\" " + utilAttrs + "><" + firstSplit[1] + "</svg>";

            SVG svgDocument = SVG.getFromString(svg);
            // Maps content drawn on a 24-unit grid onto the pixel size set above, so at 480 dpi
            // the icon fills 72 by 72 pixels.
            svgDocument.setDocumentViewBox(0f, 0f, 24f, 24f);
            Picture picture = svgDocument.renderToPicture();
            PictureDrawable pictureDrawable = new PictureDrawable(picture);

            return pictureDrawable;
        } catch (SVGParseException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null gives an empty string. URLEncoder produces form encoding, and the replacements turn it
     * into percent encoding: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~". A literal "+" in the
     * input is already "%2B" by then, so only spaces become "%20".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            return encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is always available in Java, so this is not expected; the checked exception is
            // wrapped so callers need not declare it.
            throw new RuntimeException(uee.getMessage(), uee);
        }
    }

    /**
     * Fills the "[key]" placeholders of an ad tag URL. Each known key goes through replaceMacro,
     * where an entry in macros wins over the value computed here. Afterwards every entry in macros
     * replaces its own placeholder, which also covers keys not named below. video and player must
     * be non-null, while a null location leaves latitude and longitude empty.
     */
    public static String buildAdTagUrl(Context context, String url, HashMap<String, String> macros, long timestamp, int width,
                                      int height, Video video, tv.brid.domain.Player player, Location location) {
        int labelId = context.getApplicationContext().getApplicationInfo().labelRes;
        // A labelRes of 0 means the label was given as plain text, so nonLocalizedLabel is used
        // instead of a string resource.
        String applicationName = labelId == 0 ? context.getApplicationContext().getApplicationInfo().nonLocalizedLabel.toString()
                : context.getApplicationContext().getString(labelId);
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String video_title = video.getName();
        String video_description = video.getDescription();
        String video_duration = String.valueOf(video.getDuration());

        String video_vpmute = String.valueOf(player.getForce_muted());
        String video_id = String.valueOf(video.getId());
        String player_id = String.valueOf(player.getId());
        String autoplay = String.valueOf(player.getAutoplay());

        String longitude = "";
        String latitude = "";
        if(location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }

        System.out.println("macro before replace url: " + url);
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        String ipAddress = Formatter.formatIpAddress(ip);

        String video_origin = video.getOrigin_video();

        // Placeholders with no value become empty strings rather than staying in the URL; the
        // app name, device make and model, title and description are URL-encoded, as they may
        // hold spaces or "&".
        url = replaceMacro(url, "timestamp", "" + String.valueOf(timestamp), macros);
        // The same package name fills page_url, referrer_url, user_agent and app_bundle.
        url = replaceMacro(url, "page_url", context.getApplicationContext().getPackageName(), macros);
        url = replaceMacro(url, "referrer_url", context.getApplicationContext().getPackageName(), macros);
        url = replaceMacro(url, "user_agent", context.getApplicationContext().getPackageName(), macros);
        url = replaceMacro(url, "app_bundle", context.getApplicationContext().getPackageName(), macros);
        url = replaceMacro(url, "app_name", urlEncode(applicationName), macros);
        url = replaceMacro(url, "app_store_url", "", macros);
        url = replaceMacro(url, "device_make", urlEncode(Build.MANUFACTURER), macros);
        url = replaceMacro(url, "device_model", urlEncode(Build.MODEL), macros);
        url = replaceMacro(url, "player_width", String.valueOf(width), macros);
        url = replaceMacro(url, "player_height", String.valueOf(height), macros);
        // ANDROID_ID goes in unencoded; if it is null, replaceMacro substitutes an empty string.
        url = replaceMacro(url, "device_id", androidId, macros);

        url = replaceMacro(url, "user_ip", ipAddress, macros);
        url = replaceMacro(url, "latitude", latitude, macros);
        url = replaceMacro(url, "longitude", longitude, macros);

        url = replaceMacro(url, "video_title", urlEncode(video_title), macros);
        url = replaceMacro(url, "description", urlEncode(video_description), macros);
        url = replaceMacro(url, "video_duration", video_duration, macros);
        url = replaceMacro(url, "vpmute", video_vpmute, macros);
        url = replaceMacro(url, "video_id", video_id, macros);
        url = replaceMacro(url, "player_id", player_id, macros);
        url = replaceMacro(url, "autoplay", autoplay, macros);

        url = replaceMacro(url, "video_origin", video_origin, macros);

        // Entries are applied in HashMap order, which is unspecified, and their values are
        // inserted without encoding; a null value makes String.replace throw NullPointerException.
        for (Map.Entry<String, String> entry : macros.entrySet()) {
            String macro = "[" + entry.getKey() + "]";
            url = url.replace(macro, entry.getValue());
        }

        System.out.println("macro replace url: " + url);
        return url;
    }

    public static String replaceMacro(String url, String key, String value,
                                      HashMap<String, String> macros) {
        // An entry in macros overrides the given value, and a null given value becomes "". With
        // macros {"autoplay": "1"}, "[autoplay]" becomes "1" whatever the player reports. Every
        // occurrence of the placeholder is replaced.
        value = macros.get(key) == null ? (value == null) ? "" : value : macros.get(key);
        return url.replace("[" + key + "]", value);
    }

    /**
     * Looks up a string resource named key_language, such as "timeout_de" for key "timeout" and
     * language "de". If that does not exist it tries "network_error_de"; getIdentifier returns 0
     * for a missing name, which both checks test. If neither exists, or a lookup throws
     * NotFoundException, it returns the key unchanged.
     */
    public static String getErrorMessage(Context context, String key, String language) {
        try {
            String localizedKey = key + "_" + language;
            int localizedResourceId = context.getResources().getIdentifier(localizedKey, "string", context.getPackageName());
            if (localizedResourceId != 0) {
                return context.getString(localizedResourceId);
            }
            String fallbackKey = "network_error" + "_" + language;
            int fallbackResourceId = context.getResources().getIdentifier(fallbackKey, "string", context.getPackageName());
            if (fallbackResourceId != 0) {
                return context.getString(fallbackResourceId);
            }
        } catch (Resources.NotFoundException e) {
        }
        return key;
    }

    public static String normalizeLanguage(String language) {
        return Arrays.asList(SUPPORTED_LANGUAGES).contains(language) ? language : "en";
    }

    /**
     * Passes a fixed prefix to logMessage, whose body is empty, so no call to log produces output.
     */
    public static void log(Class clazz, String msg, String... params) {
        logMessage("BridPlayer - Log", clazz, msg, params);
    }

    public static void logMessage(String prefix, Class clazz, String msg, String... params) {
        // Logging is turned off.
    }
}
