/*
 * Callback that writes one property of one tree element into the HTML writer.
 */
package lorvario.util.html;

public interface PropertyValueRenderer<E> {

	void renderValue(E element, String property, HtmlWriter html);

}
