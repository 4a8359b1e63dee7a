/*
 * Lifecycle hooks default to doing nothing, and subclasses override the ones they need.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import rx.subjects.SerializedSubject;

/**
 * Base of the SDK wrappers that AdInstance creates from the "wrappers" of am_project.txt.
 */
public abstract class Wrapper {
    /**
     * Set by AdInstance before each onCreate, so it always holds the latest Activity.
     */
    protected Activity activity;
    protected SerializedSubject<Map<String, Object>, Map<String, Object>> events;
    /**
     * The whole am_project.txt object, shared by every wrapper.
     */
    protected JSONObject keysJson;

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
