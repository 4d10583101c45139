/*
 * Describes a level set; an id beginning with PREFIX_IMPORT marks a set imported by the player.
 */
package lorvario.sp2.level;

import lorvario.util.lang.AbstractIdEntity;

public class LevelSetInfo extends AbstractIdEntity {
	public static final String PREFIX_IMPORT = "import.";

	public String name;

	public int size;
	
	transient String[] levelNames;

	public boolean isImported() {
		return id.startsWith(PREFIX_IMPORT);
	}

}
