/*
 * Creates a scene2d Label for a field annotated with @GdxLabel and passes the factory two
 * alignment ints along with the skin, style, field name, text, wrap, font scale, fit and ex
 * values. process stores the label in the field, and generateCode emits the same createLabel call
 * as a field assignment. Both paths get alignment from getLineAlign and getLabelAlign, so they
 * agree on it.
 */
package lorvario.common.gdx.annotations.field.factory;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LabelEx;

import lorvario.common.gdx.GameInfo;
import lorvario.common.gdx.annotations.GdxLabel;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.annotations.gen.GdxGeneratedAnnotationManager;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;

public class GdxLabelProgram extends AbtractGdxFieldAnnotationProgram<GdxLabel> {

	int getLineAlign() {
		String lineAlign = getAnnot().lineAlign();
		// An empty lineAlign attribute gives 8 directly; any other string goes to
		// ActorHelper.getAlign with 8 as its second argument.
		return !isEmpty(lineAlign) ? ActorHelper.getAlign(lineAlign, 8)
			: 8;
	}

	/**
	 * Follows the same rule as getLineAlign but reads the align attribute.
	 */
	int getLabelAlign() {
		String align = getAnnot().align();
		return !isEmpty(align) ? ActorHelper.getAlign(align, 8)
			: 8;
	}

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_FACTORY;
	}

	@Override
	public void process(Object target) throws Exception {
		int lineAlign = getLineAlign();
		int constraintAlign = getLabelAlign();
		Label label = GdxGeneratedAnnotationManager
			.createLabel(getGraphicsApi(), getAnnot().skin(), getAnnot()
				.style(),
				((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName,
				getAnnot().text(), getAnnot().wrap(), lineAlign,
				constraintAlign, getAnnot().fontScale(), getAnnot().fit(),
				getAnnot().ex());

		getGraphicsApi();

		GameInfo info = getGameInfo();
		// Only a LabelEx takes the fit-scale minimum and step from GameInfo, and only on the
		// runtime path, since the generated assignment does not carry them.
		if (label instanceof LabelEx) {
			LabelEx labelEx = (LabelEx) label;
			labelEx.fitScaleMin = info.labelFitScaleMin;
			labelEx.fitScaleStep = info.labelFitScaleStep;
		}

		setFieldValue(target, label);
	}

	@Override
	protected void generateCode() {
		int lineAlign = getLineAlign();
		int constraintAlign = getLabelAlign();
		addFieldAssign("createLabel", getAnnot().skin(), getAnnot().style(),
			((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName,
			getAnnot().text(), getAnnot().wrap(), lineAlign, constraintAlign,
			getAnnot().fontScale(), getAnnot().fit(), getAnnot().ex());
	}

	@Override
	public Class<GdxLabel> getAnnotType() {
		return GdxLabel.class;
	}
}
