/*
 * Front end for rewarded video and interstitial ads that delegates to one VideoAdsProvider bean
 * and publishes VideoAdsEvents. setProvider binds a provider from the context, and setUserId
 * passes the user details and starts it. The show methods check availability and call the
 * provider, turning any throwable into false. When a TimeTaskManager is set, events marked ordered
 * are buffered for eventBufferTimeout and then fired in enum order, so Rewarded precedes Closed
 * even if they arrive reversed. All other events fire at once.
 */
package lorvario.common.api.ads;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.time.model.TimeTask;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.system.MemoryManager;

public class VideoAdsApi extends AbstractApi {

    public VideoAdsProvider provider;

    @Autowired
    public GenericPayloadEventManager<VideoAdsEvent> events;

    /**
     * Null means no override; a non-null value decides isVideoAvailable whatever the provider
     * says.
     */
    Boolean overrideVideoAvailable;

    // current rewarded video status

    public boolean rewarded;
    public String rewardName;
    public int rewardAmount;
    /**
     * Last placement passed to a show call that passed the availability check.
     */
    public String placement;

    // event buffering

    final Array<VideoAdsEvent> eventBuffer = LangHelper.array();
    public float eventBufferTimeout = 0.1f;
    public TimeTaskManager timeTaskManager;
    /**
     * Non-null while a flush is pending, so ordered events arriving in that window join one flush.
     */
    transient TimeTask evenBufferFlushTask;


    @Override
    public void destroy() {
        // Unbinds the provider before the base teardown.
        clearProvider();
        super.destroy();
    }

    public final boolean showRewardedVideo(String placement){
        log.debugMethod("placement", placement);
        // The reward state is reset before the availability check, so a refused or failed show
        // leaves rewarded false.
        rewarded = false;
        rewardName = null;
        rewardAmount = 0;
        try {
            if (provider == null || !provider.isRewardedVideoAvailable()){
                return false;
            }
            MemoryManager.check();
            this.placement = placement;
            return provider.showRewardedVideo(placement);
        } catch (Throwable e){
            log.error(e, "provider.showRewardedVideo() failed");
            return false;
        }
    }

    public final boolean showInterstitial(String placement){
        log.debugMethod("placement", placement);
        try {
            if (provider == null || !provider.isInterstitialAvailable()){
                return false;
            }
            MemoryManager.check();
            this.placement = placement;
            // Clears the provider's previous error before this attempt.
            provider.lastError = null;
            return provider.showInterstitial(placement);

        } catch (Throwable e){
            log.error(e, "provider.showInterstitial() failed");
            return false;
        }
    }

    public final boolean showRewardedVideo(){
        return showRewardedVideo(null);
    }

    public <T extends VideoAdsProvider> void setProvider(Class<T> c){
        clearProvider();
        provider = context.getBean(c);
        // Binding gives the provider its model reference, which fire and onVideoAdRewarded use to
        // report back.
        provider.bind(this);
    }

    public void clearProvider(){
        if (provider != null) {
            provider.unbindSafe();
            provider = null;
        }
    }

    public void setUserId(String userId, int userLevel, boolean userPay){
        log.debugMethod("userId", userId);
        // The user id must be non-null even when no provider is set; the provider's start runs its
        // setup only once.
        LangHelper.validate(userId != null);
        if (provider != null){
            provider.userId = userId;
            provider.userLevel = userLevel;
            provider.userPay = userPay;
            provider.start();
        }
    }

    public boolean isVideoAvailable(){
        // The override wins even when no provider is bound.
        if (getOverrideVideoAvailable() != null){
            return getOverrideVideoAvailable();
        }
        return provider != null &&  provider.isRewardedVideoAvailable();
    }

    public boolean isInterstitialAvailable(){
        return provider != null && provider.isInterstitialAvailable();
    }

    public void reloadInterstitial(){
        if (provider != null) provider.reloadInterstitial();
    }

    public Boolean getOverrideVideoAvailable() {
        return overrideVideoAvailable;
    }

    public void setOverrideVideoAvailable(Boolean overrideVideoAvailable) {
        this.overrideVideoAvailable = overrideVideoAvailable;
        // Availability listeners are notified on every set, including a reset to null.
        fireEvent(VideoAdsEvent.RewarderVideoAvailabilityChanged);
    }

    public void fireEvent(VideoAdsEvent type){
        log.debugMethod("type", type);
        // Buffering needs both a task manager and an ordered event; otherwise the event fires
        // immediately.
        if (timeTaskManager != null && type.ordered) {
            eventBuffer.add(type);
            if (evenBufferFlushTask == null){
                evenBufferFlushTask = timeTaskManager.addAfter(new Runnable() {
                    public void run() {
                        // The handle is cleared first so the next ordered event schedules a new
                        // flush.
                        evenBufferFlushTask = null;
                        flushEventBuffer();
                    }
                }, eventBufferTimeout);
            }
        } else {
            // no ordering
            events.fireEvent(type, this);
        }
    }

    void flushEventBuffer(){
        // Sorts by enum declaration order; for example, a buffer of Closed then Rewarded fires
        // Rewarded first.
        eventBuffer.sort();
        for (VideoAdsEvent event : eventBuffer){
            events.fireEvent(event, this);
        }
        eventBuffer.clear();
    }

    public void onVideoAdRewarded(String rewardName, int rewardAmount){
        log.debugMethod("rewardName", rewardName, "rewardAmount", rewardAmount);
        // Reward details are stored before the event fires so listeners can read them from this
        // API.
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        rewarded = true;
        fireEvent(VideoAdsEvent.RewarderVideoAdRewarded);

    }
}
