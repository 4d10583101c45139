/*
 * Stored content of an imported set: encoded level bytes and its level names.
 */
package lorvario.sp2.level;

import lorvario.util.lang.AbstractIdEntity;

public class LevelSetData extends AbstractIdEntity {
	public String data;

	public String levelNames;

}
