/*
 * World-level status of Murphy; Murphy.isAlive checks for ALIVE.
 */
package lorvario.sp2.world;

public enum MurphyPresence {
    NONE,
    ALIVE,
    DEAD,
    EXIT
}
