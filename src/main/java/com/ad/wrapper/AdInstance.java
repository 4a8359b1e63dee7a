/*
 * Links the game Activity's lifecycle to the ad bus through one long-lived instance. getInstance
 * always records the latest Activity in the static getActivity. Preferences, cache files, dialogs
 * and wrapper creation all read that field. Setup runs on the first onCreate only. Every onCreate,
 * including one from a recreated Activity, points each wrapper at the current Activity and
 * forwards the call. onStart and onStop go to the wrappers in list order. The class also keeps a
 * stored disable flag and shows cached cross-promo creatives in a dialog.
 */
package com.ad.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * The start: the game's Activity calls getInstance and forwards onCreate, onStart and onStop. The
 * first onCreate makes the bus, starts AdManager on it and creates the wrappers named in
 * am_project.txt.
 */
public class AdInstance {
    private static final String TAG = "AdInstance";
    private static final String PREFS = "ad_instance";
    private static final String AD_DISABLED = "ad_disabled";

    /**
     * Created on the first getInstance and never replaced, so the bus and the wrappers outlive a
     * recreated Activity.
     */
    private static AdInstance instance;

    public static Activity getActivity;

    // Set by the game: lets a cross promo count as a ready interstitial.
    public static boolean isCrossPromoVideoNeeded;

    /**
     * Null until the first onCreate, so Interstitial.show, Video.show and any Rx.publish on it
     * need onCreate to have run first.
     */
    public SerializedSubject<Map<String, Object>, Map<String, Object>> events;

    private final List<Wrapper> wrappers = new ArrayList<>();

    public static AdInstance getInstance(Activity activity) {
        getActivity = activity;
        if (instance == null) {
            instance = new AdInstance();
        }
        return instance;
    }

    public void onCreate(Bundle savedInstanceState) {
        // A null bus marks the first call. Later calls skip setup, so a recreated Activity gets
        // neither a second bus nor duplicate wrappers.
        if (events == null) {
            events = new SerializedSubject<>(PublishSubject.create());
            // Subscribed before AdManager.init and the wrappers, because the PublishSubject
            // replays nothing and an earlier disable_ad would be lost. apply writes the flag
            // asynchronously.
            Rx.subscribe(events, "disable_ad").subscribe(x -> preferences().edit().putBoolean(AD_DISABLED, true).apply());
            AdManager.init(events);
            createWrappers();
        }
        for (Wrapper wrapper : wrappers) {
            wrapper.activity = getActivity;
            wrapper.onCreate(savedInstanceState);
        }
        Rx.publish(events, "activity_on_create", TAG, "activity", getActivity);
    }

    public void onStart() {
        for (Wrapper wrapper : wrappers) {
            wrapper.onStart();
        }
    }

    public void onStop() {
        for (Wrapper wrapper : wrappers) {
            wrapper.onStop();
        }
    }

    private void createWrappers() {
        try {
            JSONObject keysJson = new JSONObject(AssetsUtils.getAllFileData(getActivity, "am_project.txt"));
            JSONArray names = keysJson.getJSONArray("wrappers");
            for (int i = 0; i < names.length(); i++) {
                // Each name must be a fully qualified Wrapper subclass with an accessible
                // no-argument constructor.
                Wrapper wrapper = (Wrapper) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance();
                wrapper.events = events;
                wrapper.keysJson = keysJson;
                wrappers.add(wrapper);
                Logger.i(TAG, "Wrapper created: " + names.getString(i));
            }
        } catch (Exception e) {
            // A missing asset, bad JSON, an unknown class or a class that is not a Wrapper stops
            // startup here.
            throw new RuntimeException("Cannot start the wrappers from am_project.txt", e);
        }
    }

    private SharedPreferences preferences() {
        return getActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public boolean isAdDisabled() {
        return preferences().getBoolean(AD_DISABLED, false);
    }

    private File crossPromoFile(String name) {
        return new File(new File(getActivity.getCacheDir(), "cross_promo"), name);
    }

    public boolean hasCrossPromoVideoCached() {
        // Only existence is checked, so an empty file counts as cached.
        return crossPromoFile("video.mp4").exists();
    }

    public boolean hasCrossPromoInterstitialCached() {
        return crossPromoFile("interstitial.png").exists();
    }

    public void ShowCrossPromoVideoBanner() {
        VideoView video = new VideoView(getActivity);
        video.setVideoPath(crossPromoFile("video.mp4").getPath());
        showPromoDialog(video);
        video.start();
    }

    public void ShowCrossPromoInterstitial() {
        ImageView image = new ImageView(getActivity);
        // decodeFile returns null for a file it cannot decode, which leaves the image blank.
        image.setImageBitmap(BitmapFactory.decodeFile(crossPromoFile("interstitial.png").getPath()));
        showPromoDialog(image);
    }

    private void showPromoDialog(View view) {
        Dialog dialog = new Dialog(getActivity);
        dialog.setContentView(view);
        // The listener fires however the dialog goes away, whether by back press, touch outside or
        // dismiss from code.
        dialog.setOnDismissListener(d -> Rx.publish(events, "promo_closed", TAG));
        dialog.show();
    }
}
