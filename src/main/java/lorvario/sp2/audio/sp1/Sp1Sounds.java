/*
 * SP1 effect names; the base adapter loads and plays each one by its constant name, so renaming a
 * constant changes which asset is looked up.
 */
package lorvario.sp2.audio.sp1;

public enum Sp1Sounds {
    sp1_base,
    sp1_infotron,
    sp1_zonk,
    sp1_explosion,
    sp1_push,
    sp1_bug,
    sp1_exit,

}
