package app.lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lifecycle observer that hands the started owner on, so the network connection can be observed
 * for as long as that owner lives.
 */
public class NetworkMonitor implements DefaultLifecycleObserver {

    private final OwnerCallback callback;
    private LifecycleOwner owner;

    public NetworkMonitor(OwnerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Kept so that check can hand on the same owner later.
        this.owner = owner;
        // Called on every start, so the callback may get the same owner more than once.
        callback.onOwnerAvailable(owner);
    }

    /**
     * Hands the started owner on again; a callback that already observes it can ignore it.
     * Nothing happens before the owner has started.
     */
    public void check() {
        if (owner != null) {
            callback.onOwnerAvailable(owner);
        }
    }
}
