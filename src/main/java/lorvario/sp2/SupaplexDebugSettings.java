/*
 * Holds boolean debug flags as a preferences object; Sp2GameConfigurator registers this type as a
 * debug preference type.
 */
package lorvario.sp2;

import lorvario.util.lang.AbstractPrefs;

public class SupaplexDebugSettings extends AbstractPrefs {
	public boolean hideStaticObjs;

	public boolean enableLockedLeveles;

	public boolean showDebugControls;

	public boolean useGameLevels;

	public boolean dontUseTime;

	public boolean hideBorder;

	public boolean hideBg;

	public boolean useTime, useStaticMurphyRenderer;
}
