/*
 * Plain holder for an image's pixel width, height and format.
 */
package lorvario.common.gdx.util;

public class ImageInfo {

	public int height;

	public ImageType type;

	public int width;
}
