/*
 * Supplies the text of a label message for a given id.
 */
package lorvario.common.gdx.api.gdxlayout;

public interface LabelMessageFactory {
	String getMessage(String id);
}
