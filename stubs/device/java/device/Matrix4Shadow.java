/*
 * Device stand-in: Java bodies for the nine native Matrix4 methods of libGDX 1.9.10. libGDX 1.9.10 has
 * no native library for Arm; the Arm library of a later build (loaded by Device) lacks these nine,
 * so they are answered here on every machine alike. Column-major 4x4 matrices, as Matrix4 keeps
 * them. Registered in robolectric.properties; test class path only.
 */
package device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Matrix4.class)
public class Matrix4Shadow {

	/** a = a x b */
	@Implementation
	protected static void mul(float[] a, float[] b) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 4; row++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += a[k * 4 + row] * b[col * 4 + k];
				}
				r[col * 4 + row] = sum;
			}
		}
		System.arraycopy(r, 0, a, 0, 16);
	}

	@Implementation
	protected static void mulVec(float[] m, float[] v) {
		mulVec(m, v, 0, 1, 3);
	}

	@Implementation
	protected static void mulVec(float[] m, float[] vecs, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) {
			int o = offset + i * stride;
			float x = vecs[o], y = vecs[o + 1], z = vecs[o + 2];
			vecs[o] = m[0] * x + m[4] * y + m[8] * z + m[12];
			vecs[o + 1] = m[1] * x + m[5] * y + m[9] * z + m[13];
			vecs[o + 2] = m[2] * x + m[6] * y + m[10] * z + m[14];
		}
	}

	@Implementation
	protected static void prj(float[] m, float[] v) {
		prj(m, v, 0, 1, 3);
	}

	@Implementation
	protected static void prj(float[] m, float[] vecs, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) {
			int o = offset + i * stride;
			float x = vecs[o], y = vecs[o + 1], z = vecs[o + 2];
			float w = 1f / (m[3] * x + m[7] * y + m[11] * z + m[15]);
			vecs[o] = (m[0] * x + m[4] * y + m[8] * z + m[12]) * w;
			vecs[o + 1] = (m[1] * x + m[5] * y + m[9] * z + m[13]) * w;
			vecs[o + 2] = (m[2] * x + m[6] * y + m[10] * z + m[14]) * w;
		}
	}

	@Implementation
	protected static void rot(float[] m, float[] v) {
		rot(m, v, 0, 1, 3);
	}

	@Implementation
	protected static void rot(float[] m, float[] vecs, int offset, int count, int stride) {
		for (int i = 0; i < count; i++) {
			int o = offset + i * stride;
			float x = vecs[o], y = vecs[o + 1], z = vecs[o + 2];
			vecs[o] = m[0] * x + m[4] * y + m[8] * z;
			vecs[o + 1] = m[1] * x + m[5] * y + m[9] * z;
			vecs[o + 2] = m[2] * x + m[6] * y + m[10] * z;
		}
	}

	@Implementation
	protected static float det(float[] m) {
		float d = 0;
		for (int c = 0; c < 4; c++) {
			d += m[c * 4] * cofactor(m, 0, c);
		}
		return d;
	}

	@Implementation
	protected static boolean inv(float[] m) {
		float d = det(m);
		if (d == 0) {
			return false;
		}
		float[] r = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// element (col, row) of the inverse is the cofactor of (row, col) over det
				r[row * 4 + col] = cofactor(m, row, col) / d;
			}
		}
		System.arraycopy(r, 0, m, 0, 16);
		return true;
	}

	/** The cofactor of the element at (row, col); element (row, col) is m[col * 4 + row]. */
	static float cofactor(float[] m, int row, int col) {
		float[] s = new float[9];
		int n = 0;
		for (int c = 0; c < 4; c++) {
			if (c == col) {
				continue;
			}
			for (int r = 0; r < 4; r++) {
				if (r != row) {
					s[n++] = m[c * 4 + r];
				}
			}
		}
		// s is a column-major 3x3 matrix
		float minor = s[0] * (s[4] * s[8] - s[7] * s[5]) - s[3] * (s[1] * s[8] - s[7] * s[2]) + s[6] * (s[1] * s[5] - s[4] * s[2]);
		return ((row + col) & 1) == 0 ? minor : -minor;
	}
}
