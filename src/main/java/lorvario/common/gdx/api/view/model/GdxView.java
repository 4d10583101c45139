/*
 * A view whose model is untyped, held as Object.
 */
package lorvario.common.gdx.api.view.model;

public class GdxView extends ModelAwareGdxView<Object> {
	
}
