/*
 * How TextBubbleAdapter's button drives visibility: shown while pressed, or toggled per click.
 */
package lorvario.common.gdx.util.actor;

public enum TextBubblePolicy {

	showWhileDown,

	toggleOnClick,

	;
}
