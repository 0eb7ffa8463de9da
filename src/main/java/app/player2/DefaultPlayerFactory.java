package app.player2;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import tv.brid.network.EmptyResponseCallback;
import tv.brid.network.GetVideo;
import tv.brid.network.GetVideoConfig;
import tv.brid.network.Model;
import tv.brid.network.NetworkModuleContainer;

/**
 * Makes an ExoPlayer, a ping sender on the stats host, the video request from its config and an
 * HLS media source from a playlist Uri.
 */
public class DefaultPlayerFactory implements PlayerFactory {

    private final Context context;
    /**
     * One container for the whole factory, so every model comes from it.
     */
    private final NetworkModuleContainer network = new NetworkModuleContainer();
    /** The stats host's Model, made at the first ping; every ping goes through its one client. */
    private Model stats;

    public DefaultPlayerFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T get(Class<T> type) {
        if (type == ExoPlayer.class) {
            // Each call makes a new ExoPlayer, which the caller then owns and releases.
            return type.cast(new ExoPlayer.Builder(context).build());
        }
        if (type == PingSender.class) {
            if (stats == null) {
                stats = network.getModel(1);
            }
            // Responses and failures are ignored.
            PingSender sender = url -> stats.ping(url).enqueue(new EmptyResponseCallback());
            return type.cast(sender);
        }
        // An unknown type throws instead of giving null.
        throw new IllegalArgumentException("Cannot make " + type.getName());
    }

    @Override
    public <T> T create(Class<T> type, Object input) {
        if (type == GetVideo.class) {
            // input must be a GetVideoConfig; anything else throws ClassCastException.
            return type.cast(new GetVideo((GetVideoConfig) input));
        }
        // isAssignableFrom lets callers ask for MediaSource as well as HlsMediaSource itself.
        if (type.isAssignableFrom(HlsMediaSource.class)) {
            // input must be a Uri. The default HTTP data source loads the playlist.
            MediaSource source = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory())
                    .createMediaSource(MediaItem.fromUri((Uri) input));
            return type.cast(source);
        }
        throw new IllegalArgumentException("Cannot make " + type.getName());
    }
}
