package app.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.core.ComponentRegistry;

/**
 * Holds the registered players and passes the app's pause, resume and stop on to them. It
 * observes the process lifecycle from its first use, which must be on the main thread.
 */
public final class PlayerRegistry implements DefaultLifecycleObserver {

    private static PlayerRegistry instance;

    private final List<LifecycleAwarePlayer> players = new ArrayList<>();

    private PlayerRegistry() {}

    public static PlayerRegistry getInstance() {
        // Made lazily; the observer is added only on this first creation.
        if (instance == null) {
            instance = new PlayerRegistry();
            ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
        }
        return instance;
    }

    /**
     * Adds the player once and returns it.
     */
    public <T extends LifecycleAwarePlayer> T register(T player) {
        // The contains check keeps duplicates out, so each player gets each event once.
        if (!players.contains(player)) {
            players.add(player);
        }
        return player;
    }

    public void unregister(LifecycleAwarePlayer player) {
        players.remove(player);
    }

    public void clear() {
        players.clear();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Iterates over a copy, so a player may unregister itself while it handles an event.
        for (LifecycleAwarePlayer player : new ArrayList<>(players)) {
            // State 1, so every registered player resumes playback when the app comes back.
            player.onResumeEvent(1);
        }
    }

    /**
     * Running player components are paused with the players.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        for (LifecycleAwarePlayer player : new ArrayList<>(players)) {
            player.onPauseEvent();
        }
        ComponentRegistry.getInstance().pause();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        for (LifecycleAwarePlayer player : new ArrayList<>(players)) {
            player.onStop();
        }
    }
}
