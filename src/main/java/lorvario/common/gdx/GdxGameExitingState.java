package lorvario.common.gdx;

/**
 * The value type of the holder model used by exitDialogType.
 */
public enum GdxGameExitingState 
{

	CANCEL,
	
	/** exiting state for dont bother already exiting screen. */
	EXITING,

	EXIT
	;
	
}
