package app.playback;

import ad.schedule.AdProvider;
import brid.player.AnalyticsSender;

/**
 * What the playback side needs from the player: it plays the scheduled ads and sends the
 * analytics events.
 */
public interface PlaybackCallback extends AdProvider, AnalyticsSender {
}
