/*
 * Lifecycle states of the game, from loading through running and pause to destroying and exiting.
 */
package lorvario.common.gdx;

public enum GdxGameState 
{

	LOADING,
	STARTING,
	RUNNING,
	
	PAUSED,
	DESTROYING,
	EXITING
	;
	
	
}
