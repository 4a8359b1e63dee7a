/*
 * Static fan-out of the game's analytics calls. Each generate method wraps its arguments in a
 * lambda and hands it to forEach. forEach calls the matching EventsListener method on every
 * registered listener, synchronously, on the caller's thread, in registration order. Nothing is
 * queued or stored, so a listener added after an event never sees it. The set is the only state,
 * and it lives for the whole process, as there is no way to remove a listener.
 */
package com.ssd.analytics;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The game's analytics calls. Each is handed on to every registered listener; a listener added
 * twice gets each event once.
 */
public class EventGenerator {
    /**
     * A copy-on-write set: a listener added during a dispatch is not called for that event, and an
     * add of an equal listener is ignored.
     */
    private static final Set<EventsListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The listener must not be null, since it is stored and called on every later event.
     */
    public static void addAnalyticsListener(EventsListener listener) {
        listeners.add(listener);
    }

    /**
     * A listener that throws stops the listeners after it and the exception reaches the caller of
     * the generate method.
     */
    private static void forEach(Consumer<EventsListener> call) {
        for (EventsListener listener : listeners) {
            call.accept(listener);
        }
    }

    public static void generateDeviceInfoEvent(String deviceInfo) {
        forEach(l -> l.onGenerateDeviceInfoEvent(deviceInfo));
    }

    public static void generateGeoInfoEvent(String geoInfo) {
        forEach(l -> l.onGenerateGeoInfoEvent(geoInfo));
    }

    public static void generateAppInfoEvent(String appInfo) {
        forEach(l -> l.onGenerateAppInfoEvent(appInfo));
    }

    public static void generateButtonClickEvent(String buttonName) {
        forEach(l -> l.onGenerateButtonClickEvent(buttonName));
    }

    /**
     * sceneId is passed as an int, unchanged.
     */
    public static void generateStartSceneEvent(int sceneId, String sceneName) {
        forEach(l -> l.onGenerateStartSceneEvent(sceneId, sceneName));
    }

    public static void generateStartLevelEvent(String levelType, String levelNumber) {
        forEach(l -> l.onGenerateStartLevelEvent(levelType, levelNumber));
    }

    public static void generateWinLevelEvent(String levelType, String levelNumber) {
        forEach(l -> l.onGenerateWinLevelEvent(levelType, levelNumber));
    }

    public static void generateInAppShopButtonClickEvent() {
        forEach(l -> l.onGenerateInAppShopButtonClickEvent());
    }

    /**
     * lootCount is a String here, unlike the int in the loot append and consume events.
     */
    public static void generateInAppItemButtonClickEvent(String currency, String lootCount) {
        forEach(l -> l.onGenerateInAppItemButtonClickEvent(currency, lootCount));
    }

    public static void generateInAppPurchaseCompletedEvent(String purchaseDetails) {
        forEach(l -> l.onGenerateInAppPurchaseCompletedEvent(purchaseDetails));
    }

    public static void generateInAppPurchaseFailedEvent(String purchaseDetails) {
        forEach(l -> l.onGenerateInAppPurchaseFailedEvent(purchaseDetails));
    }

    public static void generateInAppPurchaseCanceledEvent(String purchaseDetails) {
        forEach(l -> l.onGenerateInAppPurchaseCanceledEvent(purchaseDetails));
    }

    public static void generateLootAppendEvent(String currencyType, int lootCount) {
        forEach(l -> l.onGenerateLootAppendEvent(currencyType, lootCount));
    }

    public static void generateLootConsumeEvent(String currencyType, String purchaseName, int lootCount) {
        forEach(l -> l.onGenerateLootConsumeEvent(currencyType, purchaseName, lootCount));
    }

    public static void generateLevelLoseEvent(String levelType, String levelNumber) {
        forEach(l -> l.onGenerateLevelLoseEvent(levelType, levelNumber));
    }

    public static void generateAppStartEvent(String appStartDetails) {
        forEach(l -> l.onGenerateAppStartEvent(appStartDetails));
    }

    public static void generateAppInstallEvent() {
        forEach(l -> l.onGenerateAppInstallEvent());
    }

    public static void generateGameOverEvent(String reason) {
        forEach(l -> l.onGenerateGameOverEvent(reason));
    }

    public static void generateInAppPurchaseRefundedEvent(String purchaseDetails) {
        forEach(l -> l.onGenerateInAppPurchaseRefundedEvent(purchaseDetails));
    }

    /**
     * Carries only a flag, with no purchase details.
     */
    public static void generateInAppPurchaseRestoredEvent(boolean newPurchase) {
        forEach(l -> l.onGenerateInAppPurchaseRestoredEvent(newPurchase));
    }

    public static void generateLogEvent(String eventName) {
        forEach(l -> l.onGenerateLogEvent(eventName));
    }

    /**
     * Goes to the two-argument listener method, a separate callback from the one-argument overload
     * above.
     */
    public static void generateLogEvent(String eventName, Map<String, String> eventParams) {
        forEach(l -> l.onGenerateLogEvent(eventName, eventParams));
    }

    public static void generateLogTimedEvent(String eventName) {
        forEach(l -> l.onGenerateLogTimedEvent(eventName));
    }

    /**
     * Like generateLogEvent, the timed forms have one-argument and two-argument overloads with
     * separate callbacks.
     */
    public static void generateLogTimedEvent(String eventName, Map<String, String> eventParams) {
        forEach(l -> l.onGenerateLogTimedEvent(eventName, eventParams));
    }

    public static void generateEndTimedEvent(String eventName) {
        forEach(l -> l.onGenerateEndTimedEvent(eventName));
    }

    /**
     * The String form passes raw text unparsed; the Map form below goes to its own overload.
     */
    public static void generateCustomEvent(String customJson) {
        forEach(l -> l.onGenerateCustomEvent(customJson));
    }

    public static void generateCustomEvent(Map<String, String> eventParams) {
        forEach(l -> l.onGenerateCustomEvent(eventParams));
    }
}
