/*
 * Measures how many bytes each section of a Spine skeleton binary takes and reports the results as
 * an HTML table. A read wraps its input with beginDump, calls dump or dumpAnimation after each
 * section to record the bytes consumed, and then calls endDump. Each of these does nothing unless
 * DUMP_ENABLED is set. The state of the current read lives in the static info, so one read is
 * measured at a time and each beginDump replaces it. dumpDir reads every .skel file under a
 * directory and collects the entries, which htmlReport renders with a totals row.
 */
package com.esotericsoftware.spine.debug;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonData;

import java.io.InputStream;

import lorvario.common.gdx.api.spine.DummyAttachmentLoader;
import lorvario.common.gdx.api.spine.SkeletonBinaryReader;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.ByteCountingInputStream;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;

public class SkeletonInfoDump extends AbstractEntity {

	public static boolean DUMP_ENABLED;

	static SkeletonInfo info;

	public static InputStream beginDump(InputStream input, SkeletonData sd) {
		if (DUMP_ENABLED) {
			info = new SkeletonInfo();
			info.dumpBeginTime = systime();
			info.skeletonData = sd;
			input = info.input = new ByteCountingInputStream(input);
		}
		return input;
	}

	public static int dump(SkeletonProperty tag) {
		if (DUMP_ENABLED) {
			// The result of resetPos becomes this section's length and is added to the tag's
			// running total, so repeated dumps of one tag accumulate.
			int len = info.input.resetPos();
			info.addPropertyLen(tag, len);
			return len;
		}
		return 0;
	}

	public static void dumpAnimation() {
		if (DUMP_ENABLED) {
			// An animation's length counts toward the Animation total and is also appended as its
			// own entry.
			int len = dump(SkeletonProperty.Animation);
			info.animationLen.add(len);
		}
	}

	public static void endDump() {
		if (DUMP_ENABLED) {
			info.dumpEndTime = systime();
			// Only the stream is dropped; info stays so the caller can collect it.
			info.input = null;
		}
	}

	public static Array<SkeletonInfo> dumpDir(FileHandle dir) {
		// Dumping is switched on for every later read and stays on after this returns.
		DUMP_ENABLED = true;
		SkeletonBinaryReader loader = new SkeletonBinaryReader(new DummyAttachmentLoader());
		Array<SkeletonInfo> as = LangHelper.array();
		dumpFile(dir, as, loader);

		return as;
	}

	public static void htmlReport(Array<SkeletonInfo> sis, HtmlWriter writer) {
		// The totals row is a SkeletonInfo without skeleton data, so renderRow prints a null name
		// and no animation columns for it.
		SkeletonInfo total = new SkeletonInfo();
		int maxa = 0;
		for (SkeletonInfo si : sis) {
			// maxa fixes how many animation column pairs the header gets; rows with fewer
			// animations end earlier.
			maxa = Math.max(maxa, si.getAnimationCount());
			for (SkeletonProperty tag : SkeletonProperty.values()) {
				total.addPropertyLen(tag, si.getPropertyLen(tag));
			}
		}

		// Only the sections some skeleton has bytes in get a column: SkeletonBinaryReader measures
		// header (all before the animations) and Animation, not Bones to Events.
		Array<SkeletonProperty> tags = LangHelper.array();
		for (SkeletonProperty tag : SkeletonProperty.values()) {
			if (total.getPropertyLen(tag) > 0) {
				tags.add(tag);
			}
		}

		Array modelRow = LangHelper.array();

		modelRow.addAll("#", "name");
		modelRow.addAll(tags);
		for (int i = 0; i < maxa; i++) {
			modelRow.add("a-" + i + "-name");
			modelRow.add("a-" + i + "-len");
		}
		writer.tableHeader(modelRow.toArray());

		int row = 1;
		for (SkeletonInfo si : sis) {
			renderRow(si, row++, tags, writer);
		}

		renderRow(total, row++, tags, writer);

		writer.endTable();
	}

	static void renderRow(SkeletonInfo si, int row, Array<SkeletonProperty> tags, HtmlWriter cw) {
		SkeletonData sd = si.skeletonData;
		cw.tr().td(row).td(sd == null ? null : sd.getName());
		for (SkeletonProperty tag : tags) {
			cw.td(si.getPropertyLen(tag));
		}
		if (sd != null) {
			Array<Animation> as = sd.getAnimations();
			for (int i = 0, n = si.getAnimationCount(); i < n; i++) {
				// Pairs the i-th animation of the skeleton data with the i-th recorded length.
				cw.td(as.get(i).getName()).td(si.animationLen.get(i));
			}
		}
		cw.endTr();
	}

	static void dumpFile(FileHandle f, Array<SkeletonInfo> sis,
			SkeletonBinaryReader loader) {
		// Directories are walked recursively; a null listing is skipped.
		if (f.isDirectory()) {
			FileHandle[] ff = f.list();
			if (ff != null) {
				for (FileHandle fi : ff) {
					dumpFile(fi, sis, loader);
				}
			}
			return;
		}

		// Only .skel files are read. SkeletonBinaryReader leaves each read's entry in the static info.
		if (f.name().endsWith(".skel")) {
			loader.readSkeletonData(f, false);
			sis.add(info);
		}
	}

	public static void main(String[] args) {
		FileHandle dir1 = new FileHandle(
				"C:\\ws\\gfarm\\mem\\mem-gdx-assets\\src\\main\\resources\\spine\\species\\");
		// The SkeletonInfoDump.dir system property can override the scanned directory.
		FileHandle dir2 = new FileHandle(System.getProperty("SkeletonInfoDump.dir",
				"C:\\ws\\gfarm\\gfarm\\gfarm-gdx-assets\\src\\main\\resources\\spine"));
		Array<SkeletonInfo> sis = dumpDir(dir2);

		// The report goes to SkeletonInfo.html in the working directory, overwriting any earlier
		// file.
		HtmlWriter html = HtmlWriter
				.create(new FileHandle("SkeletonInfo.html").write(false));
		htmlReport(sis, html);
		html.close();
	}

}
