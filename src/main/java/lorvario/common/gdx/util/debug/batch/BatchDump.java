/*
 * Records which sprite-batch operations run and which of them cause flushes, for an HTML report.
 * dump(performer) starts a capture and clears earlier ops. beginOp and endOp bracket each
 * performer's work and keep a stack, so onFlush charges each flush to the innermost open op.
 * Capture stops once every performer that asked for it has ended. The remove and replace methods
 * then filter or expand the captured list before htmlReport prints it.
 */
package lorvario.common.gdx.util.debug.batch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import lorvario.common.gdx.api.spine.SpineClipPlayer;
import lorvario.common.gdx.api.spine.SpineClipRenderer;
import lorvario.util.html.HtmlReportWriter;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class BatchDump implements HtmlReportWriter {

	/**
	 * While false, beginOp, endOp and onFlush do nothing.
	 */
	boolean dump;
	final Array<BatchOp> opList = LangHelper.array();
	final Array<BatchOp> opStack = LangHelper.array();
	/**
	 * Performers that requested the capture. removeValue drops one entry per call, so a performer
	 * added twice must end twice before capture stops.
	 */
	final Array<BatchOpPerformer> performers = LangHelper.array();

	public void beginOp(BatchOpPerformer perfomer) {
		if (!dump)
			return;

		BatchOpType t = perfomer.getBatchOpType();
		// Performers with a null type are neither listed nor pushed, so flushes during their work
		// go to the enclosing op.
		if (t != null) {
			BatchOp op = new BatchOp();
			op.perfomer = perfomer;
			op.type = t;
			op.param = perfomer.getBatchOpParam();
			opList.add(op);

			opStack.add(op);
		}
	}

	public void endOp(BatchOpPerformer perfomer) {
		if (!dump)
			return;

		if (performers.removeValue(perfomer, true)) {
			if (performers.size == 0) {
				dump = false;
			}
		}

		// Pops only when this performer's op is on top, so an end without a matching recorded
		// begin leaves the stack unchanged.
		if (opStack.size > 0 && opStack.peek().perfomer == perfomer) {
			opStack.pop();
		}
	}

	public void dump(BatchOpPerformer perfomer) {
		performers.add(perfomer);
		if (!dump) {
			opList.clear();

			dump = true;
		}
	}

	public void removeDuplicateOps() {
		LangHelper.removeDuplicates(opList);
	}

	public void removeNonFlushOps() {
		for (int i = 0; i < opList.size; i++) {
			BatchOp op = opList.get(i);
			if (!op.isFlush()) {
				// Stepping i back after the removal re-checks the element that shifted into this
				// index.
				opList.removeIndex(i);
				i--;
			}
		}
	}

	public void replaceWithRegions() {
		for (int i = 0; i < opList.size; i++) {
			BatchOp op = opList.get(i);

			if (op.type == BatchOpType.Spine) {
				Map<String, TextureRegion> regions = LangHelper.createMap();

				// The Spine op is replaced in place by one TextureRegion op per distinct region
				// across all skins and slots. Regions are keyed by their string form.
				opList.removeIndex(i);

				SpineClipPlayer spine = ((SpineClipRenderer) op.perfomer).player;
				Array<Skin> skins = spine.state.skeleton.getData().getSkins();
				for (Skin skin : skins) {
					Array<Attachment> attachments = LangHelper.array();
					for (int slot = 0; slot < spine.state.skeleton.getSlots().size; slot++) {
						// The same attachments array collects results for every slot of this skin.
						skin.findAttachmentsForSlot(slot, attachments);
					}
					Iterator<Attachment> it = attachments.iterator();
					while (it.hasNext()) {
						Attachment att = it.next();

						TextureRegion region = null;
						if (att instanceof MeshAttachment) {
							region = ((MeshAttachment) att).getRegion();
						} else if (att instanceof RegionAttachment) {
							region = ((RegionAttachment) att).getRegion();
						}
						if (region != null) {
							String key = "" + region;
							if (!regions.containsKey(key)) {
								regions.put(key, region);

								BatchOp rop = new BatchOp();
								rop.type = BatchOpType.TextureRegion;
								rop.param = key;

								opList.insert(i, rop);
								i++;
							}
						}
					}
				}
				// Undoes the loop increment so the next pass lands on the op that followed the
				// Spine op. For example, a Spine op at 3 expanded into two regions leaves i at 5;
				// i-- makes it 4, and the loop moves on to 5.
				i--;
			}
		}
	}

	@Override
	public void htmlReport(HtmlWriter html) throws IOException {
		html.propertyTable("dump", dump, "ops", opList.size, "performers", performers.size);
		if (opList.size > 0) {
			html.h3("BatchOps");
			html.textarea("params", 200, 10);
			for (BatchOp op : opList) {
				html.text(op.param);
				html.plain(StringHelper.EOL);
			}
			html.endTextarea();
			html.tableHeader("#", "type", "param", "flush", "flush reasons");
			int i = 0;
			for (BatchOp op : opList) {
				html.tr();
				String fs = "";
				if (op.isFlush()) {
					html.attr("style", "background-color: #ffaaaa");
					for (BatchFlush f : op.flushes) {
						if (fs.length() > 0)
							fs += ", ";
						fs += f.reason;
					}
				}
				html.tdNum(++i).td(op.type).td(op.param).td(op.getFlushCount()).td(fs).endTr();
			}
			html.endTable();

			// Per-reason totals come first, then the overall count, which getFlushCount returns
			// for a null reason.
			Array a = LangHelper.array();
			for (BatchFlushReason r : BatchFlushReason.values()) {
				a.add("flush:" + r);
				a.add(getFlushCount(r));
			}
			a.add("flush");
			a.add(getFlushCount(null));
			html.propertyTable(a.toArray());
		}
	}

	public void onFlush(int flushCount) {
		if (dump && opStack.size > 0) {
			BatchOp op = opStack.peek();
			op.addFlush();
		}
	}

	public int getFlushCount(BatchFlushReason reason) {
		int count = 0;
		for (BatchOp op : opList) {
			for (BatchFlush flush : op.flushes) {
				if (reason != null) {
					if (reason != flush.reason)
						continue;
				}
				count++;
			}
		}
		return count;
	}
}
