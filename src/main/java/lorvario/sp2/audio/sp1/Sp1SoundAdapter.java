/*
 * Maps world events onto the SP1 sound set. Eating an infotron or a base, pushing, bug activation,
 * exiting, explosions and dropping a gravitated object each play one Sp1Sounds entry. The
 * inherited playSound places each sound at the event's cell or object. Other event types make no
 * sound.
 */
package lorvario.sp2.audio.sp1;

import lorvario.sp2.audio.AbstractSoundAdapter;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.WorldEvent;

public class Sp1SoundAdapter extends AbstractSoundAdapter {

    @Override
    protected Class<? extends Enum<?>> getSoundsType() {
        return Sp1Sounds.class;
    }

    @Override
    public void onWorldEvent(WorldEvent event) {
        switch (event.type) {
            case BEFORE_MURPHY_EAT_OBJ: {
                // The code reads event.obj.info without a null check, so this event type needs an
                // eaten object.
                Obj eatenObj = event.obj;
                // Only indexes 3 and 1 play a sound; eating any other object stays silent.
                switch (eatenObj.info.index) {
                    case 3: { // infotron
                        playSound(Sp1Sounds.sp1_infotron, event);
                        break;
                    }
                    case 1: { // base
                        playSound(Sp1Sounds.sp1_base, event);
                        break;
                    }
                }
                break;
            }
            case BEFORE_MURPHY_PUSH_OBJ: {
                playSound(Sp1Sounds.sp1_push, event);
                break;
            }

            case BUG_ACTIVATED: {
                playSound(Sp1Sounds.sp1_bug, event);
                break;
            }
            case BEFORE_MURPHY_EXIT: {
                playSound(Sp1Sounds.sp1_exit, event);
                break;
            }

            case BEFORE_EXPLODE: {
                playSound(Sp1Sounds.sp1_explosion, event);
                break;
            }

            case GRAVITATED_OBJ_DROP: {
                playSound(Sp1Sounds.sp1_zonk, event);
                break;
            }

        }
    }
}
