/*
 * Object that holds a view of type V and can refresh it.
 */
package lorvario.common.api.view;

public interface View <V> {
	V getView();
	void setView (V view);
	void update ();
}
