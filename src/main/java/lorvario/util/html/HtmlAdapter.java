/*
 * Model-aware HTML adapter whose model type is fixed to Object.
 */
package lorvario.util.html;

public class HtmlAdapter extends ModelAwareHtmlAdapter<Object> {

}
