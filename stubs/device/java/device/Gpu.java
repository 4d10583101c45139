/*
 * Device stand-in: the answers of the phone's GPU driver that Robolectric lacks. EGL reports one
 * config and does nothing else; GL10 reports an OpenGL ES 2.0 context. Drawing itself goes to
 * android.opengl.GLES20, answered by GpuShadow. On the test class path only.
 */
package device;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public final class Gpu {

	private static EGL egl;
	private static GL10 gl10;

	public static synchronized EGL egl() {
		if (egl == null) {
			egl = (EGL) Proxy.newProxyInstance(Gpu.class.getClassLoader(), new Class[] { EGL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("eglChooseConfig")) {
					// one config matches whatever is asked for
					int[] count = (int[]) args[4];
					if (count != null) {
						count[0] = 1;
					}
				}
				return defaultValue(method.getReturnType());
			});
		}
		return egl;
	}

	public static synchronized GL10 gl10() {
		if (gl10 == null) {
			gl10 = (GL10) Proxy.newProxyInstance(Gpu.class.getClassLoader(), new Class[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					switch ((Integer) args[0]) {
					case GL10.GL_VERSION:
						return "OpenGL ES 2.0 device";
					case GL10.GL_VENDOR:
						return "device";
					case GL10.GL_RENDERER:
						return "device";
					default:
						return "";
					}
				}
				return defaultValue(method.getReturnType());
			});
		}
		return gl10;
	}

	static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return true;
		}
		if (type == int.class) {
			return 0;
		}
		if (type == float.class) {
			return 0f;
		}
		if (type == long.class) {
			return 0L;
		}
		return null;
	}

	private Gpu() {
	}
}
