/*
 * Maps world events onto the SP2 sound set, adding disks, ports, terminals and an
 * all-infotrons-collected cue to the SP1 cases. It also watches murphyPresence: when Murphy
 * becomes DEAD, it schedules the dead sound on the game's time task manager with a null cell,
 * which the base playSound treats as full loudness. The collected cue is delayed in the same way.
 * Every other sound plays immediately at a loudness set by distance from Murphy.
 */
package lorvario.sp2.audio.sp2;

import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.sp2.audio.AbstractSoundAdapter;
import lorvario.sp2.world.Cell;
import lorvario.sp2.world.MurphyPresence;
import lorvario.sp2.world.Obj;
import lorvario.sp2.world.World;
import lorvario.sp2.world.WorldEvent;

public class Sp2SoundAdapter extends AbstractSoundAdapter {

    @BindMethodHolder(@Bind("murphyPresence"))
    public void onMurphyPresenceChange() {
        World world = model;
        MurphyPresence presence = world.murphyPresence.get();
        if (presence == MurphyPresence.DEAD) {
            // addAfter with a delay of 1 plays the death sound later than the presence change, not
            // at the moment of death.
            game.timeTaskManager.addAfter(new Runnable() {
                @Override
                public void run() {
                    playSound(Sp2Sounds.dead, (Cell) null);
                }
            }, 1);
        }
    }

    @Override
    protected Class<? extends Enum<?>> getSoundsType() {
        return Sp2Sounds.class;
    }

    @Override
    public void onWorldEvent(WorldEvent event) {
        switch (event.type) {
            case BEFORE_MURPHY_EAT_OBJ: {
                Obj eatenObj = event.obj;
                // Beyond infotrons and bases, index 19 plays the disk pickup; other indexes are
                // silent.
                switch (eatenObj.info.index) {
                    case 3: { // infotron
                        playSound(Sp2Sounds.infotron, event);
                        break;
                    }
                    case 1: { // base
                        playSound(Sp2Sounds.base, event);
                        break;
                    }
                    case 19: { // disk
                        playSound(Sp2Sounds.disk_collected, event);
                        break;
                    }

                }
                break;
            }
            case BEFORE_MURPHY_PUSH_OBJ: {
                playSound(Sp2Sounds.push, event);
                break;
            }

            case MURPHY_ENTER_PORT: {
                playSound(Sp2Sounds.port, event);
                break;
            }

            case BUG_ACTIVATED: {
                playSound(Sp2Sounds.bug, event);
                break;
            }

            case MURPHY_DISK_EMIT: {
                playSound(Sp2Sounds.disk_emitted, event);
                break;
            }

            case BEFORE_MURPHY_EXIT: {
                playSound(Sp2Sounds.exit, event);
                break;
            }

            case BEFORE_EXPLODE: {
                playSound(Sp2Sounds.explosion, event);
                break;
            }

            case GRAVITATED_OBJ_DROP: {
                playSound(Sp2Sounds.zonk, event);
                break;
            }

            case TERMINAL_ACTIVATED: {
                playSound(Sp2Sounds.terminal, event);
                break;
            }

            case INFOTRONS_COLLECTED: {

                // The cell is captured now because the sound runs 0.5 later, and event.obj must be
                // non-null here. Loudness is worked out when the task runs, from where Murphy
                // stands at that time.
                final Cell cell = event.obj.cell;
                game.timeTaskManager.addAfter(new Runnable() {
                    @Override
                    public void run() {
                        playSound(Sp2Sounds.collected, cell);
                    }
                }, 0.5F);
                break;
            }
        }
    }

}
