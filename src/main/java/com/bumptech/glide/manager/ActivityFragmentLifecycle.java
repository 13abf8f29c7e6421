package com.bumptech.glide.manager;

import com.bumptech.glide.util.Util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A Lifecycle implementation that tracks Fragment lifecycle events and notifies
 * {@link com.bumptech.glide.manager.LifecycleListener}s of those events.
 */
class ActivityFragmentLifecycle implements Lifecycle {
    /**
     * Weak keys let an otherwise unreferenced listener drop out without an explicit remove.
     */
    private final Set<LifecycleListener> lifecycleListeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean isStarted;
    private boolean isDestroyed;

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(LifecycleListener listener) {
        // A new listener is told the current state at once; destroyed takes precedence over
        // started.
        lifecycleListeners.add(listener);

        if (isDestroyed) {
            listener.onDestroy();
        } else if (isStarted) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    /**
     * Notifies all listeners that the containing fragment's {@link android.app.Fragment#onStart()}
     * method has been called.
     */
    void onStart() {
        isStarted = true;
        // Iterating a snapshot lets listeners add or drop themselves while being notified.
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStart();
        }
    }

    /**
     * Notifies all listeners that the containing fragments {@link android.app.Fragment#onStop()}
     * method has been called.
     */
    void onStop() {
        isStarted = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onStop();
        }
    }

    /**
     * Notifies all listeners that the containing fragments {@link android.app.Fragment#onDestroy()}
     * method has been called.
     */
    void onDestroy() {
        // Nothing here resets isDestroyed, so later listeners only ever get onDestroy.
        isDestroyed = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(lifecycleListeners)) {
            lifecycleListener.onDestroy();
        }
    }
}
