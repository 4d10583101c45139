/*
 * Saved summary of one set; when it carries set info, load recreates the set from it.
 */
package lorvario.sp2.level;

import lorvario.util.lang.AbstractIdEntity;

public class PersistentLevelSet extends AbstractIdEntity {
	public int currentLevel;

	public float playTime;
	
	public LevelSetInfo levelSetInfo;
}
