/*
 * Plain entity of public fields describing the running environment: game time and debug flag,
 * system time, package, platform and device, version and build, advertising id, and memory and
 * heap figures.
 */
package lorvario.common.gdx;

import lorvario.util.lang.AbstractEntity;

/** 
 * Entity holding some environment info.
 * Like OS/device type, model, software version.
 *
 *
 */
public class GameEnvironmentInfo 
extends AbstractEntity
{

	public float gameTime;
	public boolean gameDebug;

	public long systemTime;
	public String appPackage;
	
	public String platform;
	public String deviceModel;
	public String deviceSoftware;

	public String versionName;
	public int versionCode;
	public String buildNumber;
	
	public String advertisingId;
	
	public long memMax;
	public long memTotal;
	public long memFree;
	public long memUsed;
	
	public long heapNative;
	public long heapJava;
	
}
