/*
 * Connects the IronSource mediation SDK to the generic VideoAdsProvider. onStart registers the
 * rewarded-video and interstitial listeners, sets the user id and segment from inherited fields,
 * initialises the SDK with the Android app key, subscribes to activity pause and resume, and
 * requests the first interstitial. The two listeners turn SDK callbacks into VideoAdsEvent fires
 * or into calls on inherited handlers. The availability and show methods return false until the
 * inherited started flag is set. A show is posted to the main thread only after availability has
 * been confirmed on the calling thread.
 */
package lorvario.common.api.ads.ironsource.android;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.model.PlacementAvailabilitySettings;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import lorvario.common.api.ads.VideoAdsEvent;
import lorvario.common.api.ads.VideoAdsProvider;
import lorvario.common.api.ads.ironsource.IronSourceInfo;
import lorvario.common.gdx.android.GdxActivity;
import lorvario.common.gdx.android.GdxActivityEvent;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.PayloadEvent;

public class IronSourceAndroidAdsProvider extends VideoAdsProvider {

    /**
     * Host activity. It is the context passed to the SDK and the target for pause and resume
     * forwarding, and it supplies the debug flag and the thread dispatch used for shows.
     */
    @Autowired
    public GdxActivity activity;

    /**
     * Configuration source; only appKeyAndroid is read here, when the SDK is initialised.
     */
    @Info
    public IronSourceInfo info;

    /**
     * Rewarded-video callbacks are registered in initIronSource and removed in destroy. Close and
     * reward go through inherited handlers; every other callback becomes a plain event fire.
     */
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {

        /**
         * Rewarded Video Events *
         */
        public void onRewardedVideoAdClosed() {
            // Close is routed through the base class handler rather than a direct fire, so any
            // shared close handling lives in the parent.
            onVideoAdClosed();
        }

        public void onRewardedVideoAdEnded() {
            fire(VideoAdsEvent.RewarderVideoAdEnded);
        }

        public void onRewardedVideoAdOpened() {
            fire(VideoAdsEvent.RewarderVideoAdOpened);
        }

        /*
         * Called when the user completed viewing the video and should be rewarded.
         * The placement param includes the reward data.
         */
        public void onRewardedVideoAdRewarded(Placement placement) {
            // The reward name and amount come from the placement the SDK reports, not from the
            // placement string passed to showRewardedVideo.
            final String rewardName = placement.getRewardName();
            final int rewardAmount = placement.getRewardAmount();
            onVideoAdRewarded(rewardName, rewardAmount);
        }

        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // The error details reach only the log; listeners receive just the generic failure
            // event.
            log.error("onRewardedVideoAdShowFailed: %s", error);
            fire(VideoAdsEvent.RewarderVideoAdShowFailed);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            fire(VideoAdsEvent.RewarderVideoAdStarted);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {
            // The new availability value is dropped, so listeners must call
            // isRewardedVideoAvailable to learn the current state.
            fire(VideoAdsEvent.RewarderVideoAvailabilityChanged);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            fire(VideoAdsEvent.RewardedVideoAdClicked);
        }
    };

    InterstitialListener interstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called.
         */
        @Override
        public void onInterstitialAdReady() {
            log.debug("onInterstitialAdReady");
        }

        /**
         * invoked when there is no Interstitial Ad available after calling load function.
         */

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            // Keeps the error text in the inherited lastError and requests a new load at once, so
            // each failed load triggers another attempt.
            log.debug("onInterstitialAdLoadFailed " + error);
            lastError = error.toString();
            IronSource.loadInterstitial();
        }



        /**
         * Invoked when the Interstitial Ad Unit is opened
         */

        @Override
        public void onInterstitialAdOpened() {
            log.debug("onInterstitialAdOpened");
        }


        /**
         * Invoked when the ad is closed and the user is about to return to the application.
         */

        @Override
        public void onInterstitialAdClosed() {
            log.debug("onInterstitialAdClosed");
            // The next interstitial starts loading before listeners hear of the close, so a
            // follow-up availability check can become true sooner.
            IronSource.loadInterstitial();
            fire(VideoAdsEvent.InterstitialClosed);
        }


        /**
         * Invoked when the ad was shown successfully
         */

        @Override
        public void onInterstitialAdShowSucceeded() {
            log.debug("onInterstitialAdShowSucceeded");
            fire(VideoAdsEvent.InterstitialShown);
        }


        /**
         * Invoked when the ad fails to show.
         *
         * @param error - An object which represents the reason of showInterstitial failure.
         */

        @Override
        public void onInterstitialAdShowFailed(IronSourceError error) {
            log.debug("onInterstitialAdShowFailed " + error);
            lastError = error.toString();
            // A show failure also fires InterstitialClosed, so code waiting for a close event is
            // released even when nothing was displayed.
            fire(VideoAdsEvent.InterstitialClosed);
        }


        /**
         * Invoked when end user clicked on the interstitial ad
         */

        @Override
        public void onInterstitialAdClicked() {
            log.debug("onInterstitialAdClicked");

        }
    };

    /**
     * Forwards activity lifecycle changes to the SDK; it is attached to activity.events only
     * inside initIronSource.
     */
    Callable.CP<PayloadEvent> activityListener = new Callable.CP<PayloadEvent>() {
        @Override
        public void call(PayloadEvent event) {
            // This assumes every event on activity.events carries a GdxActivityEvent type.
            // Lifecycle values other than pause and resume fall through the switch and are
            // ignored.
            GdxActivityEvent type = (GdxActivityEvent) event.getType();
            switch (type) {
                case onPause:
                    IronSource.onPause(activity);
                    break;
                case onResume:
                    IronSource.onResume(activity);
                    break;


            }
        }
    };

    /**
     * Debug helper that logs the capping and pacing settings of an interstitial placement. It
     * returns early when either the placement or its settings object is null.
     */
    private void printInfo(String placement) {
        final InterstitialPlacement placementInfo = IronSource.getInterstitialPlacementInfo(placement);
        if (placementInfo == null) {
            log.debug("Placement " + placement + " is null");
            return;
        }

        PlacementAvailabilitySettings av = placementInfo.getPlacementAvailabilitySettings();
        if (av == null) {
            log.debug("PlacementAvailabilitySettings is null");
            return;
        }
        log.debug("isCappingEnabled " + av.isCappingEnabled());
        log.debug("isDeliveryEnabled " + av.isDeliveryEnabled());
        log.debug("isPacingEnabled " + av.isPacingEnabled());
        log.debug("CappingType " + av.getCappingType());
        log.debug("CappingValue " + av.getCappingValue());
        log.debug("PacingValue " + av.getPacingValue());

    }

    @Override
    protected void onStart() {
        // All SDK setup is deferred from init to start, so it depends on userId, userLevel and
        // userPay already being set.
        initIronSource();
    }

    @Override
    public void init() {
        super.init();

        // Adapter debug logging follows the activity's debug flag.
        IronSource.setAdaptersDebug(activity.isDebug());

        if (activity.isDebug()) {
            // The integration check runs on the UI thread and only in debug builds.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IntegrationHelper.validateIntegration(activity);
                }
            });
        }

    }

    /**
     * Listeners, user id and segment are all configured before IronSource.init, and the activity
     * listener and first load come after it.
     */
    void initIronSource() {
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        IronSource.setInterstitialListener(interstitialListener);

        // Start requires a non-null userId. Setting the id later has no effect on this call.
        LangHelper.validate(userId != null);
        IronSource.setUserId(userId);

        IronSourceSegment segment = new IronSourceSegment();
        // The segment is built from the inherited user level and paying flag as they stand at
        // start time.
        segment.setLevel(userLevel);
        segment.setIsPaying(userPay);
        IronSource.setSegment(segment);

        IronSource.init(activity, info.appKeyAndroid);
        activity.events.addListener(activityListener);
        IronSource.loadInterstitial();
    }

    @Override
    public void destroy() {
        // Listeners are removed only when started is set, because they are registered during
        // start.
        if (started) {
            IronSource.removeRewardedVideoListener();
            IronSource.removeInterstitialListener();
        }
        super.destroy();
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        if (!started) {
            return false;
        }
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean isInterstitialAvailable() {
        if (!started) {
            return false;
        }

        // The ready state is logged on every query, so frequent polling produces frequent debug
        // lines.
        boolean available = IronSource.isInterstitialReady();
        log.debug("isInterstitialAvailable: " + available);

        return available;
    }

    @Override
    public void reloadInterstitial() {
        if (started) {
            // A load is requested only when nothing is ready, which avoids replacing an
            // interstitial that is already loaded.
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
            }
        }
    }

    @Override
    protected boolean showRewardedVideo(final String placement) {
        if (!started) {
            return false;
        }
        // Availability is checked on the caller's thread and the show is posted to the main
        // thread. The return value therefore reports availability, not that the video actually
        // played.
        boolean v = IronSource.isRewardedVideoAvailable();
        if (v) {
            activity.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    // A null placement uses the SDK's default placement overload.
                    if (placement == null) {
                        IronSource.showRewardedVideo();
                    } else {
                        IronSource.showRewardedVideo(placement);
                    }

                }
            });
        }
        return v;
    }

    @Override
    protected boolean showInterstitial(final String placement) {
        if (!started) {
            return false;
        }
        // Same pattern as rewarded video: a true result means an interstitial was ready and a show
        // was queued on the main thread.
        boolean v = IronSource.isInterstitialReady();
        if (v) {
            activity.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    if (placement == null) {
                        IronSource.showInterstitial();
                    } else {
                        IronSource.showInterstitial(placement);
                    }
                }
            });
        }
        return v;
    }

}
