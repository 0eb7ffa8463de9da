package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Offline licences by video id, kept in the app's shared preferences so they outlive the
 * process. Expired entries are still returned: the caller decides about expiry.
 */
public final class LicenseCache {

    private static LicenseCache instance;

    private final Context context;
    private final SharedPreferences preferences;

    private LicenseCache(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("license_cache", Context.MODE_PRIVATE);
    }

    /**
     * One cache per application.
     */
    public static synchronized LicenseCache getInstance(Context context) {
        // Compares against the application context, so callers may pass any context; a different
        // application context builds a new cache over the same "license_cache" file.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LicenseCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when no licence was saved for the video.
     */
    public LicenseCacheEntry find(String videoId) {
        // Each video has two keys, "<id>.keySetId" (Base64 with no line breaks) and
        // "<id>.expiresAt"; only the first marks a saved licence.
        String keySetId = preferences.getString(videoId + ".keySetId", null);
        if (keySetId == null) {
            return null;
        }
        LicenseCacheEntry entry = new LicenseCacheEntry();
        // The id must be decimal digits, or parseInt throws NumberFormatException.
        entry.setVideoId(Integer.parseInt(videoId));
        entry.setKeySetId(Base64.decode(keySetId, Base64.NO_WRAP));
        // A missing expiry reads as 0.
        entry.setExpiresAt(preferences.getLong(videoId + ".expiresAt", 0L));
        return entry;
    }

    /**
     * Replaces any licence saved for the same video.
     */
    public void save(LicenseCacheEntry entry) {
        String videoId = String.valueOf(entry.getVideoId());
        preferences.edit()
                .putString(videoId + ".keySetId", Base64.encodeToString(entry.getKeySetId(), Base64.NO_WRAP))
                .putLong(videoId + ".expiresAt", entry.getExpiresAt())
                .apply();
    }
}
