/*
 * Events are plain HashMaps, so any subscriber sees every key, and names are matched by string
 * equality.
 */
package com.ad.wrapper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.SerializedSubject;

/**
 * The shared event bus: each event is a Map with "event", "sender" and its own key/value pairs.
 */
public class Rx {
    public static void publish(SerializedSubject<Map<String, Object>, Map<String, Object>> events,
                               String name, Object sender, Object... keyValues) {
        Map<String, Object> event = new HashMap<>();
        event.put("event", name);
        event.put("sender", sender);
        // Pairs are read as key then value. An odd trailing argument is dropped: ("type", "video",
        // "x") yields only type=video. Keys must be Strings, or the cast throws.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            event.put((String) keyValues[i], keyValues[i + 1]);
        }
        // SerializedSubject serializes onNext calls made from several threads.
        events.onNext(event);
    }

    public static Observable<Map<String, Object>> subscribe(
            SerializedSubject<Map<String, Object>, Map<String, Object>> events, String name) {
        // An event without an "event" key never matches. A null name throws on the first event.
        return events.filter(event -> name.equals(event.get("event")));
    }
}
