/*
 * Video ad event types published by VideoAdsApi with the API itself as payload. Declaration order
 * matters because buffered ordered events are sorted by it, putting RewarderVideoAdRewarded before
 * RewarderVideoAdClosed. Only those two are ordered; the one-argument constructor leaves the rest
 * unordered.
 */
package lorvario.common.api.ads;

import lorvario.util.lang.event.PayloadEnum;

public enum VideoAdsEvent implements PayloadEnum {

    RewarderVideoAvailabilityChanged (VideoAdsApi.class),
    RewarderVideoAdShowFailed(VideoAdsApi.class),
    RewarderVideoAdOpened(VideoAdsApi.class),
    RewarderVideoAdStarted(VideoAdsApi.class),
    RewardedVideoAdClicked(VideoAdsApi.class),
    RewarderVideoAdEnded(VideoAdsApi.class),
    RewarderVideoAdRewarded(VideoAdsApi.class, true),
    RewarderVideoAdClosed(VideoAdsApi.class, true),
    InterstitialClosed(VideoAdsApi.class),
    InterstitialShown(VideoAdsApi.class),


    ;

    public final Class<?> payloadType;

    public final boolean ordered;

    VideoAdsEvent(Class<?> payloadType) {
        this(payloadType, false);
    }

    VideoAdsEvent(Class<?> payloadType, boolean ordered) {
        this.payloadType = payloadType;
        this.ordered = ordered;
    }

    @Override
    public final Class<?> getPayloadType() {
        return payloadType;
    }
}
