/*
 * Attaches a click listener to the actor held in a @Click field. On each accepted click it runs
 * the target's fieldName+Click method, then an optional model method, then optional dialog hiding
 * and back navigation. generateCode instead adds a case to the shared onClick switch from
 * ClickProgramCodeContext and emits a createClickListener call with a per-actor id. The static
 * frame marker and onClick hook are shared by every listener, so click filtering is global, not
 * per actor.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.sun.codemodel.JBlock;
import com.sun.codemodel.JClass;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JVar;

import java.lang.reflect.Method;

import lorvario.common.api.view.View;
import lorvario.common.gdx.annotations.Click;
import lorvario.common.gdx.annotations.field.AbtractGdxFieldAnnotationProgram;
import lorvario.common.gdx.util.ActorHelper;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.code.AnnotationCodeContext;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.FieldInfo;
import lorvario.util.lang.Bindable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class ClickProgram extends AbtractGdxFieldAnnotationProgram<Click> {
	/**
	 * Holds the frame id of the last handled click across all listeners, so if two actors are
	 * clicked in the same frame only the first is handled.
	 */
	static long LAST_CLICK_FRAME;

	/**
	 * Runs for every click that passes the frame and stage checks, before the touchable and
	 * disabled checks.
	 */
	public static Callable.CP<Actor> onClick;

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_TARGET;
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		getAudioApi();
	}

	@Override
	public void process(final Object target) throws Exception {
		final String clickMethod = getClickMethodName();
		// The field must already hold an Actor or a View whose getView returns one.
		Object view = getFieldValue(target);
		Actor actor = null;
		if (view instanceof Actor)
			actor = (Actor) view;

		if (actor == null && view instanceof View) {
			actor = (Actor) ((View) LangHelper.cast(view)).getView();
		}

		// For a field named ok this looks up okClick on the target; a null result only skips that
		// call.
		final Method method = ReflectHelper.findMethod(target, clickMethod);

		actor.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// handle at most one click per frame
				long frameId = Gdx.graphics.getFrameId();
				if (LAST_CLICK_FRAME == frameId)
					return;
				// The frame is claimed before the touchable and disabled checks, so a click that
				// is then rejected still uses up the frame.
				LAST_CLICK_FRAME = frameId;

				Actor actor = event.getListenerActor();
				if (actor.getStage() == null)
					return;

				if (onClick != null)
					onClick.call(actor);

				// ignore disabled buttons & actors
				Actor p = actor;
				// Climbs to the root, so Touchable.disabled on any ancestor blocks the click, not
				// only on the actor itself.
				while (p != null) {
					if (p.getTouchable() == Touchable.disabled)
						return;
					p = p.getParent();
				}

				if (actor instanceof Button && ((Button) actor).isDisabled())
					return;
				
				getAudioApi().onActorClick(actor, event);
				getGame().gdxViewApi.onActorClick(actor, event);
				
				if (method != null) {
					ReflectHelper.invokeQuiet(method, target);
				}

				// invoke method
				String bindMethod = getAnnot().method();
				if (!StringHelper.isEmpty(bindMethod)) {
					// A non-empty method attribute needs a Bindable target with a non-null model;
					// otherwise validation fails inside the listener.
					LangHelper.validate(target instanceof Bindable,
						"Target is not bindable: %s", target.getClass());
					Object model = ((Bindable) target).getModel();

					LangHelper.validate(model != null, "Target model is null: %s",
						target.getClass());

					Method mm = ReflectHelper.getMethod(model, bindMethod);
					ReflectHelper.invokeQuiet(mm, model);
				}

				if (getAnnot().dialogHide()) {
					ActorHelper.hideParentDialog(actor);
				}

				if (getAnnot().back()) {
					getScreenApi().getScreen().onBack();
				}
			}
		});
	}

	String getClickMethodName() {
		return ((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).fieldName + "Click";
	}

	@Override
	protected void generateCode() {
		AnnotationCodeContext context = this.codeContext;

		ClickProgramCodeContext ctx = context
			.getContext(ClickProgramCodeContext.class);
		// Gives each Click field its own id, which ties the generated case to the
		// createClickListener call below.
		int actorId = ctx.nextId();

		Class actorType = ((FieldInfo) ((FieldAnnotationInfo) annotInfo).subjectInfo).typeInfo.type;
		// generate case statement on $actorId
		String clickMethod = getClickMethodName();
		// Adds a case only when the field's type has the click method; the case casts view to that
		// type and calls the method.
		if (ReflectHelper.findMethod(actorType, clickMethod, 0) != null) {
			JBlock caseBody = ctx.jCase.body();
			JClass caseClass = context.model.ref(actorType);
			JVar caseVar = caseBody.decl(0, caseClass, "obj", JExpr.cast(
				caseClass, JExpr.ref("view")));
			caseBody.invoke(caseVar, clickMethod);
			caseBody._break();
		}

		context.block.invoke("createClickListener").arg(JExpr.ref("obj"))
			.arg(exprFieldRef()).arg(JExpr.lit(actorId));
	}

	@Override
	public Class<Click> getAnnotType() {
		return Click.class;
	}

}
