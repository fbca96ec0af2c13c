/*
 * Static pass-throughs to the single default EventBus, so every caller posts to, registers on and
 * unregisters from the same bus.
 */
package app.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static void postEvent(Object object) {
        EventBus.getDefault().post(object);
    }

    public static void registerEvents(Object object) {
        EventBus.getDefault().register(object);
    }

    /**
     * EventBus removes a sticky event only when the object passed equals the sticky event
     * currently stored for its type.
     */
    public static void removeStickyEvent(Object object) {
        EventBus.getDefault().removeStickyEvent(object);
    }

    public static void unregisterEvents(Object object) {
        EventBus.getDefault().unregister(object);
    }

    public static void postStickyEvent(Object object) {
        EventBus.getDefault().postSticky(object);
    }
}
