/*
 * Device stand-in: the EGL entry point of the phone's GPU driver. Robolectric has no EGL (its class
 * here would load a native library), so this answers through device.Gpu: one config, no surface.
 * On the test class path only.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	public static EGL getEGL() {
		return device.Gpu.egl();
	}

	public abstract GL getGL();
}
