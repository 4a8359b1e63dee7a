/*
 * Stand-in for the AnalytiAll analytics SDK, which no package registry serves: only the members
 * this project calls.
 */
package com.analytiall.analytics;

import java.util.Map;

public interface EventListener {
    void onLogEvent(String name);

    void onLogEvent(String name, Map<String, String> map);

    void logTimedEvent(String name);

    void logTimedEvent(String name, Map<String, String> map);

    void onEndTimedEvent(String name);
}
