/*
 * Publishes show_ad with sender "Interstitial" and type "static" on the shared bus.
 */
package com.ad.wrapper;

/**
 * Asks the ad networks on the bus to show a loaded static interstitial.
 */
public class Interstitial {
    public static void show() {
        Rx.publish(AdInstance.getInstance(AdInstance.getActivity).events, "show_ad", "Interstitial", "type", "static");
    }
}
