/*
 * Gdx-side helper for views: it moves work onto the libGDX render thread, builds system-skin
 * widgets, finds views through actors' user objects, and publishes Show, ComponentShow and Click
 * events through the event manager. Each event carries this api as its payload, so the data for an
 * event sits in public fields that are set just before fireEvent. showView holds back a view whose
 * actor has no stage yet in postponedViews, and replays it on a later showView call once the actor
 * is on a stage.
 */
package lorvario.common.gdx.api.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.SnapshotArray;

import lorvario.common.api.view.View;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.api.AbstractGdxApi;
import lorvario.common.gdx.api.graphics.GraphicsApi;
import lorvario.common.gdx.api.view.model.ModelAwareGdxView;
import lorvario.common.gdx.api.view.model.RegistryScrollAdapter;
import lorvario.common.gdx.api.view.model.SliderTextInput;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Filter;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.event.GenericPayloadEventManager;
import lorvario.util.lang.value.MInt;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.MLong;
import lorvario.util.lang.value.MLongHolder;
import lorvario.util.lang.value.Range;

public class GdxViewApi extends AbstractGdxApi {
	@Autowired
	public GenericPayloadEventManager<GdxViewApiEvent> events;
	@Autowired
	public ViewApi viewApi;
	@Autowired
	public GraphicsApi graphicsApi;
	/**
	 * These hold the Show payload only while fireEvent runs and are reset afterwards, so listeners
	 * must read them synchronously.
	 */
	public boolean eventShow;
	public ModelAwareGdxView<?> eventView;
	/**
	 * Set before each Click event and left in place afterwards.
	 */
	public Actor clickActor;
	public InputEvent clickEvent;

	public boolean isUiThread() {
		return GdxHelper.isGdxThread();
	}

	public void runInUiThread(Runnable r) {
		Gdx.app.postRunnable(r);
	}

	/**
	 * Parallel lists: entry i of postponedShow is the show flag for entry i of postponedViews, so
	 * the two are added and removed together.
	 */
	final Array<ModelAwareGdxView<?>> postponedViews = LangHelper.array();
	final BooleanArray postponedShow = new BooleanArray();

	/**
	 * A filter that rejects a view drops its show request before the thread switch and before any
	 * postponed views are replayed.
	 */
	public final Array<Filter<ModelAwareGdxView<?>>> showViewFilters = LangHelper.array();

	@Override
	public void handle(Throwable throwable) {
		log.error(throwable);
		LangHelper.handleRuntime(throwable);
	}

	/**
	 * Null text becomes empty; off the render thread the update is posted instead of done in
	 * place.
	 */
	public void setLabelText(final Label label, final CharSequence text) {
		if (GdxHelper.isGdxThread()) {
			label.setText(text == null ? "" : text);
		} else {
			runInUiThread(new Runnable() {

				@Override
				public void run() {
					label.setText(text == null ? "" : text);
				}
			});
		}
	}

	public TextButton createSystemTextButton(String caption) {
		Skin skin = graphicsApi.getSystemSkin();
		return new TextButton(caption, skin);
	}

	/**
	 * Keeps a label, a slider and a text field in sync with an int or long holder: slider moves
	 * and Enter in the text field write to the holder, and the holder's listener writes back to
	 * both widgets.
	 */
	public SliderTextInput createSliderTextInput(final Holder<?> holder, Range<Integer> range) {
		Skin skin = graphicsApi.getSystemSkin();
		final SliderTextInput result = new SliderTextInput();
		result.label = new Label(holder.getId(), skin);

		result.slider = new Slider(range.min, range.max, 1, false, skin);
		result.slider.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Set while the holder listener moves the slider, so that programmatic change is
				// not written back to the holder.
				if (result.passiveChange) {
					return;
				}
				float value = result.slider.getValue();
				if (holder instanceof MIntHolder) {
					((MIntHolder) holder).setInt((int) value);
				} else if (holder instanceof MLongHolder) {
					((MLongHolder) holder).setLong((int) value);
				}
			}

		});
		result.textField = new TextField("", skin);
		result.textField.setTextFieldListener(new TextField.TextFieldListener() {

			@Override
			public void keyTyped(TextField textField, char key) {
				// Text is committed only on Enter; a comma is read as a decimal point, so "3,7"
				// sets 3, and unparsable text is ignored.
				if ((key == '\r') || (key == '\n')) {
					float value;
					try {
						value = Float.parseFloat(textField.getText().replace(',', '.'));
					} catch (NumberFormatException e) {
						return;
					}
					if (holder instanceof MIntHolder) {
						((MIntHolder) holder).setInt((int) value);
					} else if (holder instanceof MLongHolder) {
						((MLongHolder) holder).setLong((int) value);
					}
				}
			}

		});
		holder.addListener(new HolderListener.Adapter() {

			@Override
			public void afterSet(HolderView holder, Object newValue, Object oldValue) {
				// Values that are neither MInt nor MLong show as 0; the field shows the float
				// form, so 5 appears as "5.0".
				float value = 0;
				if (newValue instanceof MInt) {
					value = ((MInt) newValue).getValue();
				} else if (newValue instanceof MLong) {
					value = ((MLong) newValue).getValue();
				}
				result.textField.setText(String.valueOf(value));
				result.passiveChange = true;
				result.slider.setValue(value);
				result.passiveChange = false;
			}

		}, true);
		return result;
	}

	/**
	 * Disposes each child whose user object is a View through viewApi, then removes all children,
	 * including non-view ones.
	 */
	public void disposeChildViews(Group parent) {
		SnapshotArray<Actor> children = parent.getChildren();
		for (int i = 0; i < children.size; i++) {
			Actor actor = children.get(i);
			Object ud = actor.getUserObject();
			if (ud instanceof View) {
				View view = (View) ud;
				viewApi.disposeView(view);
			}
		}
		parent.clearChildren();
	}

	public <V extends ModelAwareGdxView<?>> V findView(Actor actor, Class<V> vType) {
		Object ud = actor.getUserObject();
		if ((ud != null) && vType.isAssignableFrom(ud.getClass())) {
			return (V) ud;
		}
		return null;
	}

	public <V extends ModelAwareGdxView<?>> V findViewWithModel(Actor actor, Class<V> vType, Object model) {
		Object ud = actor.getUserObject();
		if (ud == null) {
			return null;
		}
		if (vType.isAssignableFrom(ud.getClass())) {
			V v = (V) ud;
			// A null model matches any view; otherwise the view's model must be the same instance,
			// not merely equal.
			if ((model == null) || (model == v.getModel())) {
				return v;
			}
		}
		// When the actor's user object is a RegistryScrollAdapter, its views list is searched in
		// order for the first match.
		if (ud instanceof RegistryScrollAdapter<?, ?>) {
			RegistryScrollAdapter<?, ?> rsa = (RegistryScrollAdapter<?, ?>) ud;
			for (int i = 0; i < rsa.views.size(); i++) {
				ud = rsa.views.get(i);
				if (vType.isAssignableFrom(ud.getClass())) {
					V v = (V) ud;
					if ((model == null) || (model == v.getModel())) {
						return v;
					}
				}
			}
		}
		return null;
	}

	public <V extends ModelAwareGdxView<?>> V findView(Actor actor) {
		return (findView(actor, (Class<V>) (Class) ModelAwareGdxView.class));
	}

	/**
	 * Walks up the parent chain and returns the nearest view, starting with this actor's own;
	 * returns null if there is none up to the root.
	 */
	public ModelAwareGdxView<?> findParentView(Actor actor) {
		ModelAwareGdxView<?> view = findView(actor);
		if (view == null) {
			Group parent = actor.getParent();
			if (parent != null) {
				view = findParentView(parent);
			}
		}
		return view;
	}

	/**
	 * Depth-first search downwards: the actor itself first, then each child subtree in order.
	 */
	public <T extends ModelAwareGdxView<?>> T findView(Class<T> type, Actor actor) {
		ModelAwareGdxView<?> ud = findView(actor);
		if ((ud != null) && type.isAssignableFrom(ud.getClass())) {
			return (T) ud;
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				ud = findView(type, child);
				if (ud != null) {
					return (T) ud;
				}
			}
		}
		return null;
	}

	/**
	 * popup is set before bind because onBind reads it to set the popup's visibility.
	 */
	public PopupButtonAdapter createPopupAdapter(Button button, ModelAwareGdxView<?> popupView) {
		PopupButtonAdapter a = getBean(PopupButtonAdapter.class);
		a.popup = popupView.getView();
		a.bind(button);
		return a;
	}

	public void showView(final ModelAwareGdxView<?> view, final boolean show, final boolean checkPostponed) {
		if (log.isDebugEnabled()) {
			log.debug("%s.showView(view=%s, show=%s, checkPostponed=%s)", toShortString(), view.toShortString(), show,
					checkPostponed);
		}
		for (Filter<ModelAwareGdxView<?>> f : showViewFilters) {
			if (!f.accept(view)) {
				return;
			}
		}
		if (!isUiThread()) {
			GdxHelper.post(new Runnable() {

				@Override
				public void run() {
					showView(view, show, checkPostponed);
				}

			});
			return;
		}
		// Order of steps: filters, thread switch, replay of postponed views, then either
		// postponing this view or firing Show.
		boolean fire = true;
		if (checkPostponed) {
			// Replays, with their stored flags, postponed views whose actor now has a stage; i--
			// keeps the index on the next entry after a removal, and passing checkPostponed false
			// stops the replay from re-entering this loop.
			for (int i = 0; i < postponedViews.size; i++) {
				ModelAwareGdxView<?> v = postponedViews.get(i);
				Actor actor = v.getView();
				if ((actor != null) && (actor.getStage() != null)) {
					postponedViews.removeIndex(i);
					boolean show0 = postponedShow.removeIndex(i);
					i--;
					if (log.isDebugEnabled()) {
						log.debug("showing postponed view %s", view.getClass());
					}
					showView(v, show0, false);
				}
			}
			// A stage-less view is queued only when checkPostponed is set; with it false, the
			// event fires regardless.
			if (view.getView().getStage() == null) {
				if (log.isDebugEnabled()) {
					log.debug("stage is null, adding to postponed");
				}
				postponedViews.add(view);
				postponedShow.add(show);
				fire = false;
			}
		}
		if (fire) {
			eventView = view;
			eventShow = show;
			events.fireEvent(GdxViewApiEvent.Show, this);
			eventView = null;
			eventShow = false;
		}
	}

	/**
	 * Defaults to checking the postponed queue.
	 */
	public void showView(ModelAwareGdxView<?> view, boolean show) {
		showView(view, show, true);
	}

	/**
	 * Detaches the actor from its parent before viewApi disposes the view.
	 */
	public void disposeView(ModelAwareGdxView<?> view) {
		view.getView().remove();
		viewApi.disposeView(view);
	}

	public <T extends ModelAwareGdxView<?>> T createView(Class<T> vt) {
		return viewApi.createView(vt);
	}

	/**
	 * Fires ComponentShow with this api as payload.
	 */
	public void showComponent(Actor actor, ModelAwareGdxView<?> view, boolean show) {
		events.fireEvent(GdxViewApiEvent.ComponentShow, this);
	}

	/**
	 * Stores the actor and event so Click listeners can read them from the payload.
	 */
	public void onActorClick(Actor actor, InputEvent event) {
		log.debugMethod("actor", actor.getName());
		clickActor = actor;
		clickEvent = event;
		events.fireEvent(GdxViewApiEvent.Click, this);
	}

}
