package app.lifecycle;

import androidx.lifecycle.LifecycleOwner;

/**
 * Receives the lifecycle owner that a {@link NetworkMonitor} has seen start.
 */
public interface OwnerCallback {
    /**
     * May be called more than once with the same owner.
     */
    void onOwnerAvailable(LifecycleOwner owner);
}
