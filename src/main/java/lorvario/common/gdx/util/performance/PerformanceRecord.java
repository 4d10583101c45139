/*
 * Holds one named performance measurement plus build, device, platform and atlas-profile details,
 * and serializes it to libGDX JSON as text or as UTF-8 bytes.
 */
package lorvario.common.gdx.util.performance;

import com.badlogic.gdx.utils.Json;

import java.io.UnsupportedEncodingException;

import lorvario.common.api.platform.BuildInfo;

public class PerformanceRecord extends BuildInfo {

	
	public String name;
	
	public float value;
	
	/**
	 * Stamped from the system clock, in milliseconds, when the record is created.
	 */
	public long time = System.currentTimeMillis();
	
	public int version;
	
	public boolean gameDebug;
	
	public String device;
	
	public String platform;
	
	public String atlasProfile;
	
	public byte[] toJsonBytes() {
		String s = toJson();
		byte[] bytes = null;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null when the UTF-8 conversion throws.
		return bytes;
	}

	public String toJson() {
		Json j = new Json();
		// Turning prototypes off writes every field, even those left at their default values.
		j.setUsePrototypes(false);
		j.setIgnoreUnknownFields(true);
		return j.toJson(this);
	}

}
