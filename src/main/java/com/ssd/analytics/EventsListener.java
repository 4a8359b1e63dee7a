/*
 * Callbacks for each game analytics event, one per EventGenerator method, taking the same
 * arguments in the same order. Every method is abstract, so an implementation must handle all of
 * them, even events it ignores.
 */
package com.ssd.analytics;

import java.util.Map;

/**
 * Receives the game's analytics events from EventGenerator.
 */
public interface EventsListener {
    void onGenerateDeviceInfoEvent(String deviceInfo);
    void onGenerateGeoInfoEvent(String geoInfo);
    void onGenerateAppInfoEvent(String appInfo);
    void onGenerateButtonClickEvent(String buttonName);
    /**
     * sceneId comes first here, before sceneName.
     */
    void onGenerateStartSceneEvent(int sceneId, String sceneName);
    void onGenerateStartLevelEvent(String levelType, String levelNumber);
    void onGenerateWinLevelEvent(String levelType, String levelNumber);
    void onGenerateInAppShopButtonClickEvent();
    /**
     * lootCount arrives as a String, while loot append and consume pass an int.
     */
    void onGenerateInAppItemButtonClickEvent(String currency, String lootCount);
    void onGenerateInAppPurchaseCompletedEvent(String purchaseDetails);
    void onGenerateInAppPurchaseFailedEvent(String purchaseDetails);
    void onGenerateInAppPurchaseCanceledEvent(String purchaseDetails);
    void onGenerateLootAppendEvent(String currencyType, int lootCount);
    /**
     * The argument order is currency, purchase name, then count.
     */
    void onGenerateLootConsumeEvent(String currencyType, String purchaseName, int lootCount);
    void onGenerateLevelLoseEvent(String levelType, String levelNumber);
    void onGenerateAppStartEvent(String appStartDetails);
    void onGenerateAppInstallEvent();
    void onGenerateGameOverEvent(String reason);
    void onGenerateInAppPurchaseRefundedEvent(String purchaseDetails);
    /**
     * Only a boolean arrives, with no purchase details.
     */
    void onGenerateInAppPurchaseRestoredEvent(boolean newPurchase);
    void onGenerateLogEvent(String eventName);
    /**
     * A separate overload from the one-argument form, so an implementation that handles both must
     * implement both.
     */
    void onGenerateLogEvent(String eventName, Map<String, String> eventParams);
    void onGenerateLogTimedEvent(String eventName);
    void onGenerateLogTimedEvent(String eventName, Map<String, String> eventParams);
    void onGenerateEndTimedEvent(String eventName);
    /**
     * customJson is the game's raw text. It has not been parsed or checked.
     */
    void onGenerateCustomEvent(String customJson);
    void onGenerateCustomEvent(Map<String, String> eventParams);
}
