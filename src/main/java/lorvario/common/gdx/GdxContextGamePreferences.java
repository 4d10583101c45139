/*
 * Stored game preferences: atlas profile, version code, and install, start and stop times.
 */
package lorvario.common.gdx;

import lorvario.util.lang.AbstractPrefs;

public class GdxContextGamePreferences
extends AbstractPrefs 
{

	
	public String atlasProfile;
	
	public int versionCode;
	
	public long installTime;
	
	public long startTime;

	public long stopTime;
	
}
