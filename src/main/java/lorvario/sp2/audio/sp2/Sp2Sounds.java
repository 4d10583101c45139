/*
 * SP2 effect names; every constant is preloaded and played by its name, so each must match an
 * asset known to the audio API.
 */
package lorvario.sp2.audio.sp2;

public enum Sp2Sounds {
    base,
    zonk,
    bug,
    infotron,
    explosion,
    push,
    dead,
    disk_emitted,
    disk_collected,

    exit,
    port,
    terminal,
    collected


}
