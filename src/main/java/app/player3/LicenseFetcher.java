/*
 * Obtains and caches a Widevine offline license for a DASH video, blocking on network I/O, so it
 * is called off the main thread. fetchLicense loads the manifest, reads the DRM-bearing format of
 * its first period, downloads the license, stores the key set id in LicenseCache and posts the
 * loader's startPlayback to the main thread. Every return path releases the OfflineLicenseHelper
 * first.
 */
package app.player3;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import cache.LicenseCache;
import cache.LicenseCacheEntry;

import androidx.media3.exoplayer.dash.DashUtil;

import androidx.media3.datasource.DataSource;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import java.io.IOException;

import androidx.media3.exoplayer.dash.manifest.DashManifest;

import androidx.media3.common.Format;

public class LicenseFetcher {

    private Context context;
    private DataSource.Factory dataSourceFactory;
    private DashPlaybackLoader loader;

    public LicenseFetcher(DashPlaybackLoader loader, Context context, DataSource.Factory dataSourceFactory) {
        this.loader = loader;
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Posted from fetchLicense so the player is driven from the main thread, not the fetching one.
     */
    private void restartPlayback() {
        loader.startPlayback();
    }

    public Pair<byte[], Long> fetchLicense(String licenseServerUrl, Uri manifest, int videoId) {
        // The fresh EventDispatcher has no listeners added, so DRM events from this download reach
        // no one.
        OfflineLicenseHelper offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseServerUrl, dataSourceFactory, new DrmSessionEventListener.EventDispatcher());
        DataSource dataSource = dataSourceFactory.createDataSource();
        DashManifest manifestData = null;
        try {
            // An IOException is only logged; manifestData stays null and the method returns null,
            // so nothing is cached or restarted.
            manifestData = DashUtil.loadManifest(dataSource, manifest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (manifestData == null) {
            offlineLicenseHelper.release();
            return null;
        }
        Format format = null;
        try {
            // Only period 0 is examined; its format carries the DRM init data the license request
            // is built from.
            format = DashUtil.loadFormatWithDrmInitData(dataSource, manifestData.getPeriod(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (format == null) {
            offlineLicenseHelper.release();
            return null;
        }

        byte[] offlineLicenseKeySetId = null;
        try {
            offlineLicenseKeySetId = offlineLicenseHelper.downloadLicense(format);
        } catch (DrmSession.DrmSessionException e) {
            e.printStackTrace();
        }

        Long expiresIn = null;
        if (offlineLicenseKeySetId != null) {
            try {
                // first is the license's remaining seconds: 7200 gives expiresIn = now + 7,200,000
                // ms, an absolute time returned to the caller that differs from the cache entry's
                // own expiry.
                Pair licenseDurationRemaining = offlineLicenseHelper.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
                expiresIn = System.currentTimeMillis() + (Long) licenseDurationRemaining.first * 1000L;

                // Cached license entry is treated as valid for one hour.
                LicenseCacheEntry cache = new LicenseCacheEntry();
                cache.setKeySetId(offlineLicenseKeySetId);
                cache.setExpiresAt(System.currentTimeMillis() + (60 * 60 * 1000));
                cache.setVideoId(videoId);
                LicenseCache cacheDao = LicenseCache.getInstance(context);
                // Saved before the restart is posted, so the second startPlayback finds this
                // entry.
                cacheDao.save(cache);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(this::restartPlayback);
            } catch (DrmSession.DrmSessionException e) {
                e.printStackTrace();
            }
        } else {
            // No key set id: the pair holds null and 0, nothing is saved and no restart is posted.
            expiresIn = 0L;
        }
        offlineLicenseHelper.release();
        return Pair.create(offlineLicenseKeySetId, expiresIn);
    }
}
