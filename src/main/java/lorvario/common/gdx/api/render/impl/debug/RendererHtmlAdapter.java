/*
 * Serves a debug HTML page for the renderer hierarchy rooted at the model. Both request and
 * response rebuild the same tree by walking composite renderers recursively from the model. The
 * response writes command buttons, the batch dump report, and a form with one row per renderer
 * showing its id, type, both transforms and a hidden checkbox named from its hash code. Submitting
 * that form runs the update command, which walks the tree again and sets each renderer's hidden
 * flag from its checkbox. The other commands forward to the model's dump or to batch dump
 * operations.
 */
package lorvario.common.gdx.api.render.impl.debug;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.text.DecimalFormat;

import lorvario.common.gdx.api.render.model.AbstractGdxRenderer;
import lorvario.common.gdx.api.render.model.CompositeRenderer;
import lorvario.common.gdx.util.GdxAffineTransform;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.common.gdx.util.debug.batch.BatchOp;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.PropertyValueRenderer;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.tree.Tree;

public class RendererHtmlAdapter extends ModelAwareHtmlAdapter<AbstractGdxRenderer> {

	private static final String CMD_UPDATE_RENDERERS = "CMD_UPDATE_RENDERERS";

	private static final String HEADER_HIDDEN = "hidden";

	private static final String HEADER_ID = "id";

	private static final String HEADER_POST_TRANSFORM = "postTransform";

	private static final String HEADER_TRANSFORM = "transform";

	private static final String HEADER_TYPE = "type";

	protected static final String PARAM_HIDDEN_PREFIX = "hidden_";

	Array<BatchOp> batchOps;

	/**
	 * Shows transform components with two decimals, so 1.5 appears as "1.50".
	 */
	DecimalFormat transformComponentFormat = new DecimalFormat("0.00");

	@Override
	public void processRequest() throws IOException {
		if (CMD_UPDATE_RENDERERS.equals(cmd)) {
			Tree tree = Tree.create(model);
			buildTree(tree, model);
			for (Object g : tree) {
				AbstractGdxRenderer r = (AbstractGdxRenderer) g;
				// The parameter name must match the checkbox name written in processResponse.
				// Browsers omit unchecked checkboxes from a submitted form, so a missing value is
				// treated as not hidden.
				String val = get(PARAM_HIDDEN_PREFIX + r.hashCode());
				if (val == null) {
					val = Boolean.FALSE.toString();
				}
				// Boolean.valueOf yields true only for "true", ignoring case; any other value
				// unhides the renderer.
				r.hidden = Boolean.valueOf(val);
			}
		} else if ("dump".equals(cmd)) {
			model.dump();
		} else if ("remove duplicates".equals(cmd)) {
			GdxHelper.batchDump.removeDuplicateOps();
		} else if ("replace with regions".equals(cmd)) {
			GdxHelper.batchDump.replaceWithRegions();
		} else if ("removeNonFlushOps".equals(cmd)) {
			GdxHelper.batchDump.removeNonFlushOps();
		}
	}

	@Override
	public void processResponse() throws IOException {
		html.commandsForm("refresh", "dump", "remove duplicates", "replace with regions", "removeNonFlushOps");

		GdxHelper.batchDump.htmlReport(html);

		html.h3("Renderers tree");
		Tree tree = Tree.create(model);
		buildTree(tree, model);

		// Both classes float left with fixed widths, so a header cell and its values line up on
		// one row.
		html.style().raw(".th {width:16px; float: left; text-align:left; border: solid 1px gray}")
				.raw(".tv {width:60px; float: left; text-align:right; border: solid 1px white; background-color: #eee}")
				.endStyle();
		html.form("renderersForm", "POST").inputHidden("cmd", CMD_UPDATE_RENDERERS);
		String[] props = { HEADER_ID, HEADER_TYPE, HEADER_TRANSFORM, HEADER_POST_TRANSFORM, HEADER_HIDDEN };
		PropertyValueRenderer<AbstractGdxRenderer> valueRenderer = new PropertyValueRenderer<AbstractGdxRenderer>() {

			public void renderValue(AbstractGdxRenderer bean, String property, HtmlWriter html) {
				if (HEADER_ID.equals(property)) {
					String val = bean.getId();
					html.text(val == null ? "?" : val);
				} else if (HEADER_TYPE.equals(property)) {
					String val = bean.getClass().getSimpleName();
					// getSimpleName is empty for anonymous classes; in that case the fully
					// qualified name is shown instead.
					html.text(StringHelper.isEmpty(val) ? bean.getClass().getName() : val);
				} else if (HEADER_TRANSFORM.equals(property)) {
					writeTransform(html, bean.transform);
				} else if (HEADER_POST_TRANSFORM.equals(property)) {
					writeTransform(html, bean.postTransform);
				} else if (HEADER_HIDDEN.equals(property)) {
					html.inputCheckbox(PARAM_HIDDEN_PREFIX + bean.hashCode(), Boolean.TRUE, bean.hidden);
				}
			}
		};
		writeTree(valueRenderer, html, tree, "&nbsp;&nbsp;&nbsp;&nbsp;", props);
		html.submit().endForm();
	}

	/**
	 * Writes three labelled pairs in the order translate, shear, scale, each giving its x value
	 * before its y value.
	 */
	void writeTransform(HtmlWriter html, GdxAffineTransform t) {
		writeTransformComponentHeader(html, "tr");
		writeTransformComponentValue(html, t.getTranslateX());
		writeTransformComponentValue(html, t.getTranslateY());

		writeTransformComponentHeader(html, "sh");
		writeTransformComponentValue(html, t.getShearX());
		writeTransformComponentValue(html, t.getShearY());

		writeTransformComponentHeader(html, "sc");
		writeTransformComponentValue(html, t.getScaleX());
		writeTransformComponentValue(html, t.getScaleY());
	}

	void writeTransformComponentHeader(HtmlWriter html, String s) {
		html.span().attrClass("th").text(s).endSpan();
	}

	void writeTransformComponentValue(HtmlWriter html, float value) {
		html.span().attrClass("tv").text(transformComponentFormat.format(value)).endSpan();
	}

	/**
	 * Walks depth-first, adding each child under its parent before descending into it. A renderer
	 * that is not a composite adds nothing.
	 */
	private void buildTree(Tree<AbstractGdxRenderer> tree, AbstractGdxRenderer parent) {
		if (parent instanceof CompositeRenderer) {
			CompositeRenderer c = (CompositeRenderer) parent;
			for (AbstractGdxRenderer r : c.renderers()) {
				tree.add(r, parent);
				buildTree(tree, r);
			}
		}
	}

}
