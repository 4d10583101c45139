package lorvario.common.gdx.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.NumberUtils;

public class ColorHelper {

	public static Color floatToColor (float value, Color out) {
		// A null out gets a new Color. Otherwise out is overwritten and returned.
		if (out == null) { out = new Color(); };
		out.set(abgrToRgba(NumberUtils.floatToIntColor(value)));
		return out;
	}
	
	/** Reverses the byte order of a packed ABGR8888 color into RGBA8888. */
	public static int abgrToRgba(int abgr){
		// Example: 0x11223344 becomes 0x44332211. The last & 0xff drops sign bits copied by >>.
		return (abgr & 0xff) << 24 | (abgr >> 8 & 0xff) << 16 | (abgr >> 16 & 0xff) << 8 | abgr >> 24 & 0xff;
	}
    
}
