/*
 * Device stand-in: the GL object of the phone's GPU driver, which EGL's constants create. The real one
 * loads a native library; this one is empty. On the test class path only.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
