/*
 * Screen orientation of the game: landscape or portrait.
 */
package lorvario.common.gdx;

public enum GdxGameOrientation 
{

	LANDSCAPE,
	
	PORTRAIT;
	
}
