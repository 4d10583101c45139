/*
 * Holds expansion download status as observable holders for state, error and progress, plus the
 * expected file length. updateState and setError may be called from any thread; off the Gdx thread
 * they repost themselves with postRunnable, so both holders only change on that thread. Setting a
 * non-null error also moves the state to error.
 */
package lorvario.common.gdx.expansion;

import com.badlogic.gdx.Gdx;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.ProgressFloat;

public class ExpansionManager extends GenericBean{
    
    public long fileLength;
    
    public final Holder<ExpansionManagerState> state = LangHelper.holder();
    
    public ProgressFloat.Default downloadProgress = new ProgressFloat.Default();
    
    public final Holder<ExpansionDownloadError> error = LangHelper.holder();
    
    @Override
    public void init() {
        super.init();
    }
    
    public void exit() {
        Gdx.app.exit();
    }
    
    public boolean isOk() {
        return state.is(ExpansionManagerState.ok);
    }

    public void updateState(final ExpansionManagerState val) {
        // Off the Gdx thread the call is queued and returns at once, so the new state is applied
        // later, not before this method returns.
        if (!GdxHelper.isGdxThread()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    updateState(val);
                }
            });
            return;
        }
        state.set(val);
    }

    public void setError(final ExpansionDownloadError val) {
        if (!GdxHelper.isGdxThread()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    setError(val);
                }
            });
            return;
        }
        error.set(val);
        // A null error clears the error holder but leaves the state unchanged.
        if (val != null) {
            updateState(ExpansionManagerState.error);
        }
    }
    
    public void retry() {
        
    }
    
    public void openSettings() {
        
    }
}
