/*
 * Image file formats an ImageInfo can report: JPEG or PNG.
 */
package lorvario.common.gdx.util;

public enum ImageType {
	jpeg, png;
}
