/*
 * Shared service for the world view. At init it limits the zoom preference to the configured
 * range, schedules preference saving and obtains the explosion particle effect. It also maps a
 * SupaplexMode to the matching WorldView subclass and renderer factory. Views and adapters both
 * ask it for the factory, so a view and its adapters in the same mode draw with the same factory
 * instance.
 */
package lorvario.sp2.worldview;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.particle.ParticleApi;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.SupaplexDebugSettings;
import lorvario.sp2.player.SupaplexMode;
import lorvario.sp2.player.WorldViewPreferences;
import lorvario.sp2.ui.Sp2ViewInfo;
import lorvario.sp2.world.WorldApi;
import lorvario.sp2.worldview.sp1.Sp1RendererFactory;
import lorvario.sp2.worldview.sp1.Sp1WorldView;
import lorvario.sp2.worldview.sp2.Sp2RendererFactory;
import lorvario.sp2.worldview.sp2.Sp2WorldView;

public class WorldViewApi extends AbstractGdxApi {

    @Preferences
    SupaplexDebugSettings debugSettings;

    /**
     * Explosion effect from the sp2 particle set, obtained once in init.
     */
    public ParticleEffect effectExplosion;

    @Autowired
    GraphicsApi graphicsApi;

    @Autowired
    ParticleApi particleApi;

    @Preferences
    public WorldViewPreferences preferences;

    @Autowired
    Sp1RendererFactory sp1RendererFactory;

    @Autowired
    Sp2RendererFactory sp2RendererFactory;

    @Info
    Sp2ViewInfo viewInfo;

    @Autowired
    WorldApi worldApi;

    // ----------------------------------------
    @Override
    public void init() {
        super.init();
        // Zoom, which getCellSize multiplies in, is limited to viewInfo.worldZoomRange.
        preferences.zoom.setRange(viewInfo.worldZoomRange);
        // These four preferences are saved whenever they change.
        preferences.scheduleSaveOnChange(preferences.zoom, preferences.musicMode, preferences.soundMode, preferences.viewMode);
        effectExplosion = createParticleEffect("explosion");
    }

    ParticleEffect createParticleEffect(String name) {
        return particleApi.obtainEffect(name, "sp2");
    }

    public WorldView createWorldView(SupaplexMode mode) {
        Class<? extends WorldView> viewClass = null;
        switch (mode) {
            case SP1:
                viewClass = Sp1WorldView.class;
                break;
            case SP2:
                viewClass = Sp2WorldView.class;
                break;
        }
        // The view is looked up as a bean by its class rather than constructed here.
        return getBean(viewClass);
    }

    public RendererFactory getRendererFactory(SupaplexMode mode) {
        switch (mode) {
            case SP1:
                return sp1RendererFactory;
            case SP2:
                return sp2RendererFactory;
        }
        // A mode matched by neither case gives null.
        return null;
    }

}
