/*
 * Base for World-bound sound adapters, which must load their sounds ahead of play.
 */
package lorvario.sp2.audio;

import lorvario.sp2.world.World;
import lorvario.util.lang.BindableImpl;

public abstract class SupaplexSoundAdapter extends BindableImpl<World> {

    public abstract void preloadSounds();
}
