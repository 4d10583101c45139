/*
 * Plain data for one cast entry: a name, a text, and the object ids whose icons are shown above
 * that text.
 */
package lorvario.sp2.player.cast;

import lorvario.util.lang.AbstractIdEntity;

/**
 * One entry of the cast list (info "cast"). The id names the object whose icon is shown.
 */
public class CastInfo extends AbstractIdEntity {

	public String name;

	public String text;

	/**
	 * Object ids whose icons are shown above the text
	 */
	public String[] showIds;

}
