package cache;

/**
 * An offline licence kept for a video: its key set id and when it expires (wall-clock
 * milliseconds).
 */
public class LicenseCacheEntry {

    private int videoId;
    /**
     * Neither the getter nor the setter copies the array, so changes to it show through the entry.
     */
    private byte[] keySetId;
    /**
     * 0 when LicenseCache found no stored expiry.
     */
    private long expiresAt;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public byte[] getKeySetId() {
        return keySetId;
    }

    public void setKeySetId(byte[] keySetId) {
        this.keySetId = keySetId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
