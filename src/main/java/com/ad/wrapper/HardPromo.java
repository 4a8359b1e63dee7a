/*
 * Holds one static listener for the game's own promo. A new registration replaces the old one.
 */
package com.ad.wrapper;

/**
 * The game's own promo: the game registers a listener that shows it, and publishes promo_closed
 * when it closes.
 */
public class HardPromo {
    public interface Listener {
        void show();
    }

    private static Listener listener;

    public static void setListener(Listener listener) {
        HardPromo.listener = listener;
    }

    public static boolean hasListener() {
        return listener != null;
    }

    /**
     * Needs a registered listener: check hasListener first.
     */
    public static void show() {
        listener.show();
    }
}
