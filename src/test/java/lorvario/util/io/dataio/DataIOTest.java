/*
 * Writes an object with a public enum array field through DataIO's reference writer and reads it
 * into a fresh instance. The result must hold the same constants in the same order.
 */
package lorvario.util.io.dataio;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import lorvario.util.math.Dir;

public class DataIOTest {

	public static class Route {
		public Dir[] dirs;
	}

	@Test
	public void aPublicEnumArrayFieldReadsBackAsWritten() throws Exception {
		Route route = new Route();
		route.dirs = new Dir[] {Dir.N, Dir.C};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataIO out = new DataIO(bytes);
		out.refWrite(route);
		// Flushed so the whole encoding is in the array before it is read back.
		out.dataOut.flush();

		Route read = new Route();
		new DataIO(bytes.toByteArray()).refRead(read);
		assertArrayEquals(route.dirs, read.dirs);
	}
}
