package lorvario.sp2.world;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.math.Dir;

/**
 * None of these fields is written by WorldSerializer.
 */
public class WorldInfo extends AbstractIdEntity {
	
	/**
	 * Number of frames between activation of objects in parallel cells
	 */
	public int activationDelay;
	public int murphyHoldDelayFrames;
	public boolean objRotateClockwise;
	public int escapeExplosionMaxFrames;
	public float fps;
	public int objRollCheckFrameDelay;
	
	public int objRotateFrames;
	
	/**
	 * Obj rotate frames for obj's move (+frames for rotate before enter)
	 */
	public int objRotateFramesForMove;
	
	/**
	 * Rolling priorities for infotrons &amp; stones
	 */
	public Dir[] rollDownDirs;
	
	/**
	 * Activation sequence for parallel cells
	 */
	public Dir[] siblingCellsActivationOrder;
	
	public int chainedExplosionDelay;
	public int bugInactiveFramesMin;
	public int bugInactiveFramesMax;
	public int bugActiveFrames;
	
	public Dir activeObjInitialDir;
	
	public int objMoveFrames;
	public int explosionFrames;
	public int explosionFramesInactive;
	public int explosionDelay;
	public int murphyDiskExplodeDelayFrames;
	
	public int pushDelayFrames;
	public int murphyAfterMoveFrames;
	public int murphyExitFrames;
	public int murphyYawnInterval;
	public int murphySleepAfterYawnCount;
	public int murphyYawnFrames;
	public int murphyPutDiskDelayFrames;
	
	public char emptyCellCode;
}
