/*
 * Enumerates three constants that tag which kind of skeleton data is used.
 */
package lorvario.common.gdx.api.spine;

public enum SkeletonDataType {
  json, skel, skelSplit
}
