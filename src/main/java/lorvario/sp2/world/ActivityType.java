/*
 * Activity kinds of an ObjInfo; Cell tests PASSIVE and STATIC.
 */
package lorvario.sp2.world;

public enum ActivityType {
    ACTIVE,
    PASSIVE,
    STATIC
}
