/*
 * Starts Widevine-protected DASH playback on an ExoPlayer from an offline license kept in
 * LicenseCache under the video id. startPlayback checks the cache. If there is a present,
 * unexpired entry, its key set id goes into the MediaItem's DRM configuration and the player is
 * given the source and prepared. Otherwise a FetchLicenseTask runs LicenseFetcher on a background
 * thread, which saves a new entry and posts startPlayback back to the main thread, so the second
 * pass finds the entry and plays. If the fetch stores nothing, startPlayback is not called again.
 */
package app.player3;

import app.ui.AnalyticsListener;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;

import cache.LicenseCache;
import cache.LicenseCacheEntry;

import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.UUID;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.source.MediaSource;

import tv.brid.domain.Video;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

public class DashPlaybackLoader {

    private Context context;
    private ExoPlayer player;
    private Video video;
    private AnalyticsListener listener;
    private String licenseUrl = "";
    private String manifestUrl = "";
    /**
     * Key set id of the cached offline license, set only on the cached path just before it goes
     * into the DRM configuration.
     */
    private byte[] licenseData;

    public DashPlaybackLoader(Context context, ExoPlayer player, Video video, AnalyticsListener listener) {
        this.context = context;
        this.player = player;
        this.video = video;
        this.listener = listener;
        // The suffix is joined with '&', so it forms query parameters only when the server URL
        // already contains '?'.
        this.licenseUrl = video.getDrmConfigVO().getWidevine().getWidevineAlpha().getServerURL() + "&os=a&rd=3600";
        this.manifestUrl = video.getDashUrl();
    }

    private void fetchAndCacheLicense(String licenseServerUrl, String manifestUrl) {
        FetchLicenseTask task = new FetchLicenseTask(this, context, licenseServerUrl, manifestUrl, video.getId());
        task.execute();
    }

    /**
     * A null entry counts as not expired; startPlayback tests for null on its own. Expiry is
     * strict: with expiresAt 5000, a clock of 5000 gives false and 5001 gives true.
     */
    public boolean isExpired (LicenseCacheEntry cache) {
        if (cache == null) return false;
        long expiredAt = cache.getExpiresAt();
        return System.currentTimeMillis() > expiredAt;
    }

    public void startPlayback() {
        UUID widevineUuid = C.WIDEVINE_UUID;
        // Looked up by the id as a decimal string; LicenseFetcher saves entries with the same id
        // through setVideoId.
        LicenseCacheEntry cache = LicenseCache.getInstance(context).find(String.valueOf(video.getId()));
        boolean expired = isExpired(cache);
        if (cache != null && !expired) {
            // Play from the cached offline license.
            licenseData = cache.getKeySetId();
            // Chunk downloads report to a fresh bandwidth meter set not to reset on network type
            // changes; the manifest is fetched through a plain factory without one.
            DefaultHttpDataSource.Factory chunkDataSourceFactory = new DefaultHttpDataSource.Factory().setTransferListener(new DefaultBandwidthMeter.Builder(context).setResetOnNetworkTypeChange(false).build());
            DefaultDashChunkSource.Factory chunkSourceFactory = new DefaultDashChunkSource.Factory(chunkDataSourceFactory);
            DefaultHttpDataSource.Factory manifestDataSourceFactory = new DefaultHttpDataSource.Factory();
            MediaSource.Factory mediaSourceFactory = new DashMediaSource.Factory(chunkSourceFactory, manifestDataSourceFactory);
            MediaItem.DrmConfiguration.Builder drmConfigBuilder = new MediaItem.DrmConfiguration.Builder(widevineUuid);
            // The session gets the cached offline key set id, so it can restore those keys rather
            // than request new ones; no license server URI is set on this path.
            drmConfigBuilder.setKeySetId(licenseData);
            // The explicit MIME type marks the URI as DASH whatever its extension.
            MediaSource mediaSource = mediaSourceFactory.createMediaSource(new MediaItem.Builder().setUri(Uri.parse(manifestUrl)).setDrmConfiguration(drmConfigBuilder.build()).setMimeType("application/dash+xml").setTag(null).build());
            // Callbacks arrive on the main thread; only the error callback adds behaviour, the
            // rest just call the interface defaults.
            mediaSource.addDrmEventListener(new Handler(Looper.getMainLooper()), new DrmSessionEventListener() {

                @Override
                public void onDrmKeysRestored(int i, MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysRestored(i, mediaPeriodId);
                }

                @Override
                public void onDrmKeysRemoved(int i, MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysRemoved(i, mediaPeriodId);
                }

                @Override
                public void onDrmSessionReleased(int i, MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmSessionReleased(i, mediaPeriodId);
                }

                @Override
                public void onDrmSessionAcquired(int i, MediaSource.MediaPeriodId mediaPeriodId, int state) {
                    DrmSessionEventListener.super.onDrmSessionAcquired(i, mediaPeriodId, state);
                }

                @Override
                public void onDrmSessionManagerError(int i, MediaSource.MediaPeriodId mediaPeriodId, Exception exc) {
                    // Reports pcerror to analytics, if the host set a listener, before the default handling.
                    if (listener != null) {
                        listener.onEvent("pcerror", null);
                    }
                    DrmSessionEventListener.super.onDrmSessionManagerError(i, mediaPeriodId, exc);
                }

                @Override
                public void onDrmKeysLoaded(int i, MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysLoaded(i, mediaPeriodId);
                }
            });
            player.setMediaSource(mediaSource);
            player.prepare();
        } else {
            // No entry, or an expired one: playback resumes only through the restart that
            // LicenseFetcher posts after saving a fresh entry.
            fetchAndCacheLicense(licenseUrl, manifestUrl);
        }
    }

    /**
     * Static nested class, so it reaches the loader only through its explicit field, not an
     * implicit outer reference.
     */
    static class FetchLicenseTask extends AsyncTask<Void, Void, Void> {
        private String licenseServerUrl = "";
        private String manifestUrl = "";

        private Context context;

        private int videoId;

        private DashPlaybackLoader loader;

        public FetchLicenseTask(DashPlaybackLoader loader, Context context, String licenseServerUrl, String manifestUrl, int videoId) {
            this.loader = loader;
            this.context = context;
            this.licenseServerUrl = licenseServerUrl;
            this.manifestUrl = manifestUrl;
            this.videoId = videoId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask background thread, where the blocking manifest and license
            // requests belong; the returned pair is discarded.
            LicenseFetcher fetcher = new LicenseFetcher(loader, context, new DefaultHttpDataSource.Factory());
            Uri uri = Uri.parse(manifestUrl);
            fetcher.fetchLicense(licenseServerUrl, uri, videoId);
            return null;
        }
    }
}
