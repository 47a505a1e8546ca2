/*
 * Base for background providers. It keeps background-changed listeners with their weights, and
 * when a subclass calls onBackgroundChanged it passes them to the event manager with an executor
 * that calls backgroundChanged.
 */
package com.zalnovio.locker.ui.backgrounds;

import com.zalnovio.locker.components.Initializable;
import com.zalnovio.locker.manager.EventManager;
import com.zalnovio.locker.manager.IEventManager;
import com.zalnovio.locker.ui.IBackgroundProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class BackgroundProvider extends Initializable implements IBackgroundProvider {

    /**
     * Keyed by listener, so adding the same listener again only replaces its weight and never
     * registers it twice.
     */
    Map<IBackgroundChangedListener, Integer> listeners = new HashMap<IBackgroundChangedListener, Integer>();

    @Override
    public void addBackgroundChangedListener(IBackgroundChangedListener listener, int weight) {
        listeners.put(listener, weight);
    }

    @Override
    public void removeBackgroundChangedListener(IBackgroundChangedListener listener) {
        listeners.remove(listener);
    }

    protected void onBackgroundChanged() {
        EventManager.runEvent(listeners, new IEventManager.Executor<IBackgroundProvider.IBackgroundChangedListener>() {
            @Override
            public void Execute(IBackgroundChangedListener event) {
                event.backgroundChanged();
            }
        });
    }
}
