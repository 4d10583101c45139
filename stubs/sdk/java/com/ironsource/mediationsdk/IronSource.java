// Stand-in for the IronSource mediation SDK's com.ironsource.mediationsdk.IronSource; not the SDK's code.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.InterstitialPlacement;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.model.PlacementAvailabilitySettings;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Reports the callbacks in the order the SDK does, on the calling thread, and shows no ad:
 * init makes a rewarded video available (onRewardedVideoAvailabilityChanged(true));
 * loadInterstitial makes an interstitial ready (onInterstitialAdReady);
 * showRewardedVideo reports opened, started, ended, rewarded, closed;
 * showInterstitial reports opened, show succeeded, closed, and the interstitial is used up.
 * Showing what is not available reports a show failure. Nothing is capped or paced, and no
 * reward is configured for the placements (the reward has no name and amount 0).
 */
public class IronSource {

    static final int ERROR_NO_ADS_TO_SHOW = 509;
    static final String DEFAULT_REWARDED_PLACEMENT = "DefaultRewardedVideo";

    static RewardedVideoListener rewardedVideoListener;
    static InterstitialListener interstitialListener;
    static boolean initialized;
    static boolean interstitialReady;

    /** No adapters here, so there is no adapter logging to turn on. */
    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedVideoListener = null;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    /** No ad requests leave this machine, so user id and segment go nowhere. */
    public static void setUserId(String id) {
    }

    public static void setSegment(IronSourceSegment s) {
    }

    /**
     * The app key is not checked here and init completes at once; the SDK validates the key and
     * initializes asynchronously.
     */
    public static void init(Activity activity, String appKey) {
        initialized = true;
        interstitialReady = false;
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    /**
     * Empty here, as is onResume; the SDK uses these hooks to follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static boolean isRewardedVideoAvailable() {
        // Stays true after init, even after a show; the SDK's availability follows its ad loading.
        return initialized;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(DEFAULT_REWARDED_PLACEMENT);
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoListener l = rewardedVideoListener;
        if (l == null) {
            return;
        }
        if (!isRewardedVideoAvailable()) {
            l.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoAdStarted();
        l.onRewardedVideoAdEnded();
        l.onRewardedVideoAdRewarded(new Placement(placementName, null, 0));
        l.onRewardedVideoAdClosed();
    }

    /**
     * Before init there is nothing to load, so the call is ignored.
     */
    public static void loadInterstitial() {
        if (!initialized) {
            return;
        }
        interstitialReady = true;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdReady();
        }
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        InterstitialListener l = interstitialListener;
        if (l == null) {
            return;
        }
        if (!interstitialReady) {
            l.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        interstitialReady = false;
        l.onInterstitialAdOpened();
        l.onInterstitialAdShowSucceeded();
        l.onInterstitialAdClosed();
    }

    public static InterstitialPlacement getInterstitialPlacementInfo(String placementName) {
        return new InterstitialPlacement(new PlacementAvailabilitySettings());
    }
}
