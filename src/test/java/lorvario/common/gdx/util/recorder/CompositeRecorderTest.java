/*
 * Saves a composite recorder with two child recorders and loads it into one that lists only the
 * second. The child that is no longer listed must be stepped over, so the listed one still reads
 * its packet count.
 */
package lorvario.common.gdx.util.recorder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import lorvario.util.io.dataio.DataIO;

public class CompositeRecorderTest {

	@Test
	public void aSavedChildThatIsNoLongerListedIsSkippedOnLoad() throws Exception {
		CompositeRecorder saved = new CompositeRecorder();
		saved.addRecorders(ErrorRecorder.class, PropertiesRecorder.class);
		for (AbstractRecorder recorder : saved.recorders) {
			// Each child carries 2 packets and three buffered bytes, so the saved stream holds
			// real data to skip.
			recorder.packets = 2;
			recorder.buf.write(new byte[] {1, 2, 3});
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataIO out = new DataIO(bytes);
		saved.save(out);
		// Flushed so every written byte is in the array before toByteArray copies it.
		out.dataOut.flush();

		CompositeRecorder loaded = new CompositeRecorder();
		loaded.addRecorders(PropertiesRecorder.class);
		loaded.load(new DataIO(bytes.toByteArray()));
		assertEquals(2, loaded.getRecorder(PropertiesRecorder.class).packets);
	}
}
