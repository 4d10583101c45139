/*
 * Labels which side, local or remote, a CompareState describes.
 */
package lorvario.sp2.compare;

public enum CompareSide {
    local,
    remote
}
