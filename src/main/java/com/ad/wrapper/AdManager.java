/*
 * Decides when an interstitial-style ad may be shown, and which one, by wiring events from a
 * map-based event bus into static reactive state. Load and shown events set or clear the
 * commercial flags, a probe polls cached promo state, and a per-second counter restarted after
 * each close decides whether the configured delay has elapsed. These inputs are combined into one
 * readiness value, which is published whenever it changes and read when a show request arrives;
 * the request then picks a single ad by fixed priority. All state is static and shared, so calling
 * init again would add a second set of subscriptions to the same subjects.
 */
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.utils.AssetsUtils;
import com.ssd.utils.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.SerializedSubject;

class AdManager {
    private final static String TAG = "AdManager";
    public static final String RX = "Rx";

    /**
     * Delay in seconds, since it is compared with the timer, which counts once per second.
     */
    private static final long DEFAULT_DELAY = 60;
    /**
     * Threshold read by isDelayPassed and by the remaining-time log; setDelay replaces it with the
     * value from the asset config.
     */
    private static long DELAY = DEFAULT_DELAY;

    private static BehaviorSubject<Boolean> commercialVideoLoaded = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> commercialStaticLoaded = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> promoVideoLoadedSubject = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> promoStaticLoadedSubject = BehaviorSubject.create(false);
    private static BehaviorSubject<Boolean> isHardPromoSubject = BehaviorSubject.create(false);
    /**
     * Latest computed readiness; it is written inside the combineLatest below and read
     * synchronously by show requests.
     */
    private static BehaviorSubject<Boolean> isReady = BehaviorSubject.create(false);
    /**
     * Seconds since the last restart_timer; observers in init skip the initial 0, so only real
     * ticks count.
     */
    private static BehaviorSubject<Long> timer = BehaviorSubject.create(0L);
    /**
     * Starts true, so an ad can become ready before any timer restart, meaning the first ad does
     * not wait for the delay.
     */
    private static BehaviorSubject<Boolean> timerPassed = BehaviorSubject.create(true);
    private static BehaviorSubject<Boolean> isShow = BehaviorSubject.create(false);//true when commercial or promo shows

    static void init(SerializedSubject<Map<String, Object>, Map<String, Object>> events) {

        // Shared so the several chains below that need the created activity use one upstream
        // subscription.
        Observable<Activity> activityObservable = Rx
                .subscribe(events, "activity_on_create")
                .map(AdManager::getActivity)
                .cast(Activity.class)
                .share();

        // mark the commercial ad type as loaded when interstitial loaded
        Rx
                .subscribe(events, "interstitial_loaded")
                .groupBy(AdManager::getInterstitialLoadedType)
                .flatMap(AdManager::onInterstitialLoadedGroup)
                .subscribe();

        // clear statuses loaded when interstitial shown
        Rx
                .subscribe(events, "interstitial_shown")
                .groupBy(AdManager::getInterstitialShownType)
                .flatMap(AdManager::onInterstitialShownGroup)
                .subscribe();


        // Emits only disabling signals: true from the IO-thread check for a created activity, or
        // any disable_ad event; false results are filtered out.
        Observable<Boolean> adDisabled = activityObservable
                .concatMap(AdManager::isAdDisabled).doOnNext(a -> Logger.i(RX, "AdDisabled: " + a))
                .mergeWith(Rx.subscribe(events, "disable_ad").map(AdManager::alwaysTrue))
                .filter(AdManager::identity)
                .share();

        // Completing the timer subject ends every chain that listens to it, so timerPassed and
        // interstitial_after_time stop updating once ads are disabled.
        adDisabled.subscribe(AdManager::completeTimer);


        // Only the first activity is used. A JSON without interstitial_delay, a missing file or
        // malformed JSON keeps the 60-second default.
        activityObservable
                .take(1)
                .concatMap(AdManager::getDelayFromAmProject)
                .doOnNext(d -> Logger.i(RX, "Interstitial delay: " + d))
                .subscribe(AdManager::setDelay, AdManager::ignoreError);


        // Starts the promo cache poll for the first created activity only; ticks and errors are
        // discarded and completion only logs.
        activityObservable
                .take(1)
                .concatMap(AdManager::pollPromoState)
                .subscribe(AdManager::ignoreTick, AdManager::ignoreError, AdManager::logPromoLoaded);


        // With DELAY 60, ticks 0 to 59 map to false and 60 maps to true; distinctUntilChanged
        // forwards only the flips, e.g. false right after a restart and true one minute later.
        timer
                .skip(1)
                .map(AdManager::isDelayPassed)
                .distinctUntilChanged()
                .subscribe(AdManager::setTimerPassed);


        // Each real tick is re-published as interstitial_after_time carrying the elapsed seconds.
        timer
                .skip(1)
                .subscribe(t -> publishAfterTime(events, t));


        // Closing either kind of ad clears isShow and then asks for a timer restart.
        Observable.merge(
                Rx.subscribe(events, "interstitial_closed"),
                Rx.subscribe(events, "promo_closed"))
                .doOnNext(x -> isShow.onNext(false))
                .subscribe(x -> Rx.publish(events, "restart_timer", "AdManager"));


        // switchMap drops the previous count on each restart, so counting starts again from zero.
        // startWith(-1) plus the +1 makes 0 arrive at once, and the interval's 0, 1, 2 become 1,
        // 2, 3. The count stops when any interstitial or promo is shown and holds that value until
        // the next restart.
        Rx
                .subscribe(events, "restart_timer")
                .switchMap(x -> Observable
                        .interval(1, TimeUnit.SECONDS)
                        .startWith(-1L) //start immediately
                        .map(t -> t + 1)
                        .takeUntil(Observable.merge(
                                Rx.subscribe(events, "interstitial_shown"),
                                Rx.subscribe(events, "promo_shown"))))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(t -> Logger.v(RX, "timer: " + t))
                .subscribe(timer::onNext);


        isShow.subscribe(b -> Logger.i(RX, "is_show: " + b));
        // The emitted array is a key/value list for the published event. The first combination of
        // initial values is skipped, and only changes of isReady are published as
        // interstitial_ready.
        Observable
                .combineLatest(
                        timerPassed,
                        isShow,
                        Observable
                                .combineLatest(
                                        commercialVideoLoaded,
                                        commercialStaticLoaded,
                                        (video, image) -> video || image)
                                .distinctUntilChanged(),
                        Observable
                                .combineLatest(
                                        promoVideoLoadedSubject,
                                        promoStaticLoadedSubject,
                                        isHardPromoSubject,
                                        (video, image, hard) -> video || image || hard)
                                .distinctUntilChanged(),
                        (passed, showing, commercial, promo) -> {
                            // Example: passed true, showing false, commercial false and promo true
                            // is ready only if AdInstance.isCrossPromoVideoNeeded is true; that
                            // flag is read only when one of the inputs emits.
                            isReady.onNext(passed && !showing && (commercial || (promo && AdInstance.isCrossPromoVideoNeeded)));
                            return new Object[]{"value", isReady.getValue(), "timer_passed", passed, "is_show", showing, "commercial", commercial, "promo", promo};
                        })
                .skip(1)
                .distinctUntilChanged(x -> isReady.getValue())
                .subscribe(a -> Rx.publish(events, "interstitial_ready", "AdManager", a));


        // Each show request becomes the readiness at that moment. Requests are dropped under
        // backpressure and no longer handled after a disabling signal, and the stream is shared so
        // both branches below see the same requests.
        Observable<Boolean> showObservable = Rx
                .subscribe(events, "show_interstitial")
                .onBackpressureDrop()
                .takeUntil(adDisabled)
                .map(x -> isReady.getValue())
                .share();

        // Logs DELAY minus the current count, e.g. 60 - 45 = 15; when the delay has passed but
        // nothing is loaded, this is zero or negative.
        showObservable
                .filter(b -> !b)
                .subscribe(x -> Logger.w(RX, "remain: " + (DELAY - timer.getValue())));

        // isShow is set before the thread switch, so readiness drops at once. Candidates are tried
        // in order (commercial video, commercial static, promo video, promo static, hard promo)
        // using flag values captured when the request is handled. first() keeps the first one that
        // passes and stops the concat, so only that ad is shown. If none passes, first() fails;
        // the handlers reset isShow, and the empty fallback keeps the outer stream alive for the
        // next request.
        showObservable
                .filter(b -> b)
                .doOnNext(x -> isShow.onNext(true))
                .observeOn(AndroidSchedulers.mainThread())
                .concatMap(x -> Observable
                        .concat(
                                Observable
                                        .just(commercialVideoLoaded.getValue())
                                        .filter(b -> b)
                                        .doOnNext(xx -> Video.show()),
                                Observable
                                        .just(commercialStaticLoaded.getValue())
                                        .filter(b -> b)
                                        .doOnNext(AdManager::showInterstitial),
                                Observable
                                        .just(promoVideoLoadedSubject.getValue())
                                        .filter(AdManager::keepCrossPromoVideo)
                                        .doOnNext(AdManager::showCrossPromoVideoBanner)
                                        .doOnNext(xx -> Rx.publish(events, "promo_shown", "AdManager", "type", "loaded")),
                                Observable
                                        .just(promoStaticLoadedSubject.getValue())
                                        .filter(AdManager::keepCrossPromoInterstitial)
                                        .doOnNext(AdManager::showCrossPromoInterstitial)
                                        .doOnNext(xx -> Rx.publish(events, "promo_shown", "AdManager", "type", "loaded")),
                                Observable
                                        .just(isHardPromoSubject.getValue())
                                        .filter(b -> b)
                                        .doOnNext(xx -> HardPromo.show())
                                        .doOnNext(xx -> Rx.publish(events, "promo_shown", "AdManager", "type", "hard"))
                        )
                        .first()
                        .doOnError(e -> Logger.w(RX, "no Interstitial/Video"))
                        .doOnError(e -> isShow.onNext(false))
                        .onErrorResumeNext(Observable.empty()))
                .subscribe(x -> {
                }, e -> Logger.e(RX, e));

    }

    /**
     * Grouping key for load events; the groups are split only on whether it equals "video".
     */
    static Object getInterstitialLoadedType(Map e) {
        return e.get("type");
    }

    /**
     * Each load event in the video group marks the commercial video as loaded; every other type
     * marks the static interstitial as loaded.
     */
    static Observable onInterstitialLoadedGroup(GroupedObservable go) {
        return go.getKey().equals("video") ?
                go.doOnNext(o -> commercialVideoLoaded.onNext(true)) :
                go.doOnNext(o -> commercialStaticLoaded.onNext(true));
    }

    static Object getInterstitialShownType(Map e) {
        return e.get("type");
    }

    /**
     * Mirror of the load grouping: a shown event clears the matching loaded flag, so that ad no
     * longer counts toward readiness.
     */
    static Observable onInterstitialShownGroup(GroupedObservable go) {
        return go.getKey().equals("video") ?
                go.doOnNext(o -> commercialVideoLoaded.onNext(false)) :
                go.doOnNext(o -> commercialStaticLoaded.onNext(false));
    }

    static void ignoreTick(Long x) { }

    static void logPromoLoaded() {
        Logger.d(RX, "AdManager: promo loaded");
    }

    /**
     * Swallows errors so a failed read or poll leaves the previous state, e.g. DELAY keeps its
     * current value.
     */
    static void ignoreError(Throwable e) { }


    /**
     * Affects only later comparisons; the current timerPassed value is not recomputed until the
     * next tick.
     */
    static void setDelay(Long c) {
        DELAY = c;
    }

    static Object getActivity(Map m) {
        return m.get("activity");
    }

    /**
     * Inclusive comparison, so with a delay of 60 the tick carrying 60 already passes.
     */
    static Boolean isDelayPassed(Long t) {
        return t >= DELAY;
    }

    static void setTimerPassed(Boolean b) {
        timerPassed.onNext(b);
    }

    static void publishAfterTime(SerializedSubject events, Long t) {
        Rx.publish(events, "interstitial_after_time", "AdManager", "value", t);
    }

    /**
     * The argument is ignored; any disabling signal completes the timer.
     */
    static void completeTimer(Boolean b) {
        timer.onCompleted();
    }

    /**
     * Used as a filter to keep only true values.
     */
    static Boolean identity(Boolean b) {
        return b;
    }

    /**
     * Any disable_ad event counts as disabling, whatever its contents.
     */
    static Boolean alwaysTrue(Map x) {
        return true;
    }

    static void showInterstitial(Boolean xx) {
        Interstitial.show();
    }

    /**
     * Keeps the promo video candidate only when its cached flag was true at request time.
     */
    static Boolean keepCrossPromoVideo(Boolean b) {
        return b;
    }

    static void showCrossPromoVideoBanner(Boolean xx) {
        AdInstance.getInstance(AdInstance.getActivity).ShowCrossPromoVideoBanner();
    }

    static Boolean keepCrossPromoInterstitial(Boolean b) {
        return b;
    }

    static void showCrossPromoInterstitial(Boolean xx) {
        AdInstance.getInstance(AdInstance.getActivity).ShowCrossPromoInterstitial();
    }

    /**
     * The file read and the JSON parse both run lazily inside fromCallable on an IO thread, so
     * their exceptions arrive as onError for the caller to handle instead of being thrown from
     * init.
     */
    static Observable<Long> getDelayFromAmProject(Activity context) {
        return Observable.fromCallable(() -> AssetsUtils.getAllFileData(context, "am_project.txt"))
                .concatMap(s -> Observable.fromCallable(() -> new JSONObject(s)))
                .map(jo -> jo.optLong("interstitial_delay", DEFAULT_DELAY))
                .subscribeOn(Schedulers.io());
    }

    // polls the promo cache state every second until any promo becomes available
    static Observable<Long> pollPromoState(Activity a) {
        // In RxJava 1 the takeUntil predicate is checked after each item has gone downstream, so
        // the doOnNext refreshes run first and polling stops on the same tick at which any flag
        // turns true. Until then all three flags are overwritten every second.
        return Observable.interval(1, TimeUnit.SECONDS)
                .takeUntil(x -> promoVideoLoadedSubject.getValue()
                        || promoStaticLoadedSubject.getValue()
                        || isHardPromoSubject.getValue())
                .doOnNext(x -> promoVideoLoadedSubject.onNext(AdInstance.getInstance(a).hasCrossPromoVideoCached()))
                .doOnNext(x -> promoStaticLoadedSubject.onNext(AdInstance.getInstance(a).hasCrossPromoInterstitialCached()))
                .doOnNext(x -> isHardPromoSubject.onNext(HardPromo.hasListener()));
    }

    /**
     * Queries the disabled state for the given activity lazily on an IO thread, emitting one
     * result per created activity.
     */
    static Observable<Boolean> isAdDisabled(Activity context) {
        return Observable
                .fromCallable(() -> AdInstance.getInstance(context).isAdDisabled())
                .subscribeOn(Schedulers.io());
    }

}
