/*
 * Video ad provider bound to one VideoAdsApi, its model, that reports every ad as available and
 * simulates rewarded videos with a platform confirm dialog. Events and rewards go back to the
 * model through fire and onVideoAdRewarded, and each does nothing while unbound. start calls
 * onStart only until it first completes. userId, userLevel and userPay are set by the model before
 * start.
 */
package lorvario.common.api.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;

import lorvario.common.api.platform.PlatformApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;

public class VideoAdsProvider extends BindableImpl<VideoAdsApi>{

    @Autowired
    public PlatformApi platformApi;

    protected boolean started;

    public String userId;
    public int userLevel;
    public boolean userPay;


    public String lastError;

    public String getName(){
        return getClass().getSimpleName();
    }

    protected void fire(VideoAdsEvent ev){
        if (model != null){
            model.fireEvent(ev);
        }
    }

    public final void start(){
        // started is set after onStart returns, so if onStart throws, the next start tries again.
        if (started) return;
        onStart();
        started = true;
    }

    protected void onStart(){
    }

    public boolean isRewardedVideoAvailable(){
        return true;
    }


    public boolean isInterstitialAvailable(){
        return true;
    }

    public void reloadInterstitial(){
    }

    /**
     * Returns true without showing anything or firing any event.
     */
    protected boolean showInterstitial(String placement){
        return true;
    }

    /**
     * Returns true as soon as the simulation is queued, before the user answers. The dialog runs
     * through postRunnable when a libGDX application exists, and synchronously otherwise.
     */
    protected boolean showRewardedVideo(final String placement){
        if (!isRewardedVideoAvailable()){
            return false;
        }
        // simulated video: asks the user whether to grant the reward
        Runnable r = new Runnable() {
            public void run() {
                String msg = fmt("Showing rewarded video, placement=%s, press 'Yes' for reward", placement);
                if (platformApi.confirm(msg)){
                    // A confirmed reward carries a null name and zero amount; the close event
                    // fires either way, after the reward.
                    onVideoAdRewarded(null, 0);
                }
                onVideoAdClosed();
            }
        };
        if (Gdx.app != null){
            Gdx.app.postRunnable(r);
        } else {
            r.run();
        }
        return true;
    }

    protected void onVideoAdRewarded(String rewardName, int rewardAmount){
        if (model != null) {
            model.onVideoAdRewarded(rewardName, rewardAmount);
        }
    }

    protected void onVideoAdClosed(){
        fire(VideoAdsEvent.RewarderVideoAdClosed);
    }

    /**
     * Audio is paused only when the audio backend also implements LifecycleListener; audioResume
     * follows the same rule.
     */
    protected void audioPause(){
        if (Gdx.audio instanceof LifecycleListener){
            LifecycleListener audio = (LifecycleListener) Gdx.audio;
            audio.pause();
        }
    }

    protected void audioResume(){
        if (Gdx.audio instanceof LifecycleListener){
            LifecycleListener audio = (LifecycleListener) Gdx.audio;
            audio.resume();
        }
    }

}
