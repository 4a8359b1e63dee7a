/*
 * Publishes show_ad with sender "Video" and type "video" on the shared bus.
 */
package com.ad.wrapper;

/**
 * Asks the ad networks on the bus to show a loaded video interstitial.
 */
public class Video {
    public static void show() {
        Rx.publish(AdInstance.getInstance(AdInstance.getActivity).events, "show_ad", "Video", "type", "video");
    }
}
