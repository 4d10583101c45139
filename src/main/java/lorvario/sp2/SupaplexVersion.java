/*
 * Lists game versions, deriving each numeric code and dotted title from the constant name.
 */
package lorvario.sp2;

public enum SupaplexVersion {

	V_3_0_8

	;

	public final int code;
	public final String title;

	private SupaplexVersion() {
		String[] parts = name().split("_");
		int major = Integer.valueOf(parts[1]);
		int minor = Integer.valueOf(parts[2]);
		int patch = Integer.valueOf(parts[3]);
		// Minor and patch are padded to three digits: V_3_0_8 gives code 3000008 and title 3.0.8.
		code = Integer.parseInt(String.format("%d%03d%03d", major, minor, patch));
		title = String.format("%d.%d.%d", major, minor, patch);
	}
}
