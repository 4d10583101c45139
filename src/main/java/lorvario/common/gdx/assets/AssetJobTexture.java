/*
 * Tracks one TextureAsync load as an asset job, driven by the texture's state listener rather than
 * execAsync. Once the texture is prepared, it posts the GL bind to the gdx thread, and it finishes
 * the job on loaded or failure.
 */
package lorvario.common.gdx.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.TextureAsync;
import com.badlogic.gdx.graphics.TextureState;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class AssetJobTexture extends AssetJob implements HolderListener<TextureState> {
    
    public FileHandle textureFile;

    public TextureAsync texture;

    /**
     * Assets.loadTexture calls this right after createJob, so the job is already pending while the
     * texture loads on exec; the returned texture is what the caller receives.
     */
    public TextureAsync prepare(FileHandle textureFile, int width, int height, ScheduledExecutorService exec) {
        this.textureFile = textureFile;
        this.texture = TextureAsync.createTexture(exec, textureFile, null, false, width, height);
        texture.getState().addListener(this, true);
        return texture;
    }

    @Override
    public AssetJobType getType() {
        return AssetJobType.texture;
    }

    @Override
    public String getTimeLogEventData() {
        return texture.name + ":" + texture.getState().get();
    }

    /**
     * Empty because the work happens inside TextureAsync; this job reaches jobCompleted only
     * through afterSet.
     */
    @Override
    protected void execAsync() {
    }

    @Override
    public void beforeSet(HolderView<TextureState> holder, TextureState newValue, TextureState oldValue) {

    }

    @Override
    public void afterSet(HolderView<TextureState> holder, TextureState newValue, TextureState oldValue) {
        // Loaded or failure completes the job and detaches the listener. On failure the error
        // is reported first.
        switch (newValue) {
            case failure:
                // The error is recorded via jobError before jobCompleted, so the job already
                // carries its error when the completed event fires.
                assets.jobError(this, texture.error);
                holder.removeListener(this);
                assets.jobCompleted(this);
                return;
            case loaded:
                holder.removeListener(this);
                assets.jobCompleted(this);
                return;
            case prepared:
                // uploading to GL must happen on the gdx thread
                GdxHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        texture.bind();
                    }
                });
                break;
            default:
                break;
        }
    }
}
