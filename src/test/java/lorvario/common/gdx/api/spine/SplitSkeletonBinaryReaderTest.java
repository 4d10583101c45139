/*
 * Builds a split skeleton in a temporary folder and checks that SplitSkeletonBinaryReader turns
 * each entry of the table after the skeleton body into a LazyLoadingAnimation, whose timelines are
 * read from a file of its own only when first asked for. writeSkeleton writes the header and empty
 * counts with libGDX's DataOutput, then the table with a plain DataOutputStream over the same
 * stream. writeAnimation writes one animation body. The test reads the skeleton, touches only the
 * run animation and checks its load count, including after an unload.
 */
package lorvario.common.gdx.api.spine;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataOutput;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitSkeletonBinaryReaderTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so the files of one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A skeleton with no bones, slots, skins or events and no animations of its own, followed by
	 * the split table: "run" (1.5 s) and "jump" (0.5 s).
	 */
	File writeSkeleton() throws IOException {
		File file = new File(dir.getRoot(), "hero.skelSplit");
		// writeInt(value, true) on this stream writes a variable-length int, which is the form the
		// counts below must take.
		DataOutput out = new DataOutput(new FileOutputStream(file));
		out.writeString("hash");
		out.writeString("3.6.53");
		out.writeFloat(10);
		out.writeFloat(20);
		out.writeBoolean(false); // nonessential
		// bones, slots, ik, transform, path, default skin slots, skins, events, animations
		for (int i = 0; i < 9; i++) {
			// Nine zero counts in the order listed above, so the reader finds every list empty and
			// reaches the table right after them.
			out.writeInt(0, true);
		}
		// Wraps the same stream so the table follows the counts directly; here writeInt is a fixed
		// four-byte int and writeUTF a length-prefixed string, unlike the varints above.
		DataOutputStream table = new DataOutputStream(out);
		table.writeInt(2);
		table.writeUTF("run");
		table.writeFloat(1.5f);
		table.writeUTF("jump");
		table.writeFloat(0.5f);
		// Closing the wrapper also closes the DataOutput and the file beneath it, so every byte is
		// written before the reader opens the file.
		table.close();
		return file;
	}

	/**
	 * An animation body with one draw order key at 0.25 s and no other timelines.
	 */
	void writeAnimation(String name) throws IOException {
		// The reader finds a body by the skeleton's base name plus the animation's name, so
		// "hero.run.anim" belongs to "hero.skelSplit"'s "run".
		DataOutput out = new DataOutput(new FileOutputStream(new File(dir.getRoot(), name)));
		// slot, bone, ik, transform, path and deform timelines
		for (int i = 0; i < 6; i++) {
			out.writeInt(0, true);
		}
		out.writeInt(1, true); // draw order keys
		out.writeFloat(0.25f);
		out.writeInt(0, true); // offsets
		out.writeInt(0, true); // events
		out.close();
	}

	@Test
	public void readsAnimationTimelinesOnFirstAccessFromTheirOwnFile() throws IOException {
		File skeleton = writeSkeleton();
		writeAnimation("hero.run.anim");
		// no hero.jump.anim: reading it would fail, so it must not be read

		SplitSkeletonBinaryReader reader = new SplitSkeletonBinaryReader(DummyAttachmentLoader.INSTANCE);
		SkeletonData data = reader.readSkeletonData(new FileHandle(skeleton), true);

		// The name comes from the file name without its extension ("hero.skelSplit" gives "hero"),
		// and 20 is the second float written.
		assertEquals("hero", data.getName());
		assertEquals(20, data.getHeight(), 0);
		Array<Animation> animations = data.getAnimations();
		assertEquals(2, animations.size);
		LazyLoadingAnimation run = (LazyLoadingAnimation) data.findAnimation("run");
		LazyLoadingAnimation jump = (LazyLoadingAnimation) data.findAnimation("jump");
		assertEquals(1.5f, run.getDuration(), 0);
		assertEquals(0.5f, jump.getDuration(), 0);
		// Reading the skeleton leaves the animation unread; only the table's name and duration are
		// known so far.
		assertFalse(run.loaded);

		// This first access reads hero.run.anim.
		Array<Animation.Timeline> timelines = run.getTimelines();
		assertEquals(1, timelines.size);
		assertTrue(timelines.get(0) instanceof Animation.DrawOrderTimeline);
		assertEquals(0.25f, ((Animation.DrawOrderTimeline) timelines.get(0)).getFrames()[0], 0);
		assertEquals(1, run.loadCount);
		assertFalse(jump.loaded);
		// the table's duration stands, not the keys'
		assertEquals(1.5f, run.getDuration(), 0);

		// unloaded timelines are read again on the next access
		run.unload();
		assertEquals(1, run.getTimelines().size);
		// After unload the next getTimelines reads the file again, so each read adds one to
		// loadCount.
		assertEquals(2, run.loadCount);
	}
}
