/*
 * Two kinds of level-set file; filePrefix plus set id names the bundled file.
 */
package lorvario.sp2.level;

public enum LevelDataType {
	data("LEVELS.D"),
	names("LEVEL.L"),
	;
	
	public final String filePrefix;
	
	private LevelDataType(String filePrefix) {
		this.filePrefix = filePrefix;
	}
}
