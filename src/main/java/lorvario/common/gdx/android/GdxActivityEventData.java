/*
 * Base payload for activity events, carrying the activity that fired them.
 */
package lorvario.common.gdx.android;

import lorvario.util.lang.AbstractEntity;

public class GdxActivityEventData extends AbstractEntity {

	public GdxActivity activity;
	
}
