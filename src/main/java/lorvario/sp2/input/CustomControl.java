/*
 * Lets the player edit a layout of custom control buttons and keeps that layout in preferences.
 * init gives the four SliderData objects (x, y, w, h) their ranges from the screen bounds. It then
 * restores the layout from a Base64 string in preferences, or builds one from a layout resource.
 * Selecting a button copies its geometry into the sliders, and any slider change writes all four
 * values back into the selected button. Any button change schedules a delayed save through
 * saveTask, and update recomputes canAdd, canRemove and nextSelectible from the button count.
 */
package lorvario.sp2.input;

import java.util.regex.Pattern;

import lorvario.common.api.layout.LayoutApi;
import lorvario.common.api.time.model.TimeTaskWrapper;
import lorvario.common.gdx.api.gdxlayout.GdxLayoutApi;
import lorvario.common.gdx.api.gdxlayout.model.ActorDef;
import lorvario.common.gdx.api.gdxlayout.model.GroupDef;
import lorvario.common.gdx.api.gdxlayout.model.table.ButtonDef;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.Info;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.Player;
import lorvario.sp2.player.PlayerInfo;
import lorvario.sp2.player.PlayerPreferences;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.Serializer;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloat;
import lorvario.util.math.Dir;
import lorvario.util.math.RectFloat;

public class CustomControl extends BindableImpl<Player> {
	/**
	 * Timeout for save task
	 */
	static final float SAVE_TIMEOUT = 1f;

	@Autowired
	public GdxLayoutApi gdxLayoutApi;

	@Info
	public PlayerInfo info;

	@Preferences
	public PlayerPreferences preferences;

	/**
	 * Bound to "timeTaskManager". schedueSavePrefs only schedules it once isBound is true.
	 */
	@Bind("timeTaskManager")
	final TimeTaskWrapper saveTask = new TimeTaskWrapper() {
		@Override
		public void exec() {
			savePrefs();
		}
	};

	/**
	 * all buttons
	 */
	public final Registry<CustomButton> buttons = LangHelper.registry();

	/**
	 * selected button
	 */
	public final Holder<CustomButton> selected = LangHelper.holder();

	/**
	 * next selectible button exists
	 */
	public final MBooleanHolder nextSelectible = LangHelper
			.booleanHolder(false);

	/**
	 * adding new button is possible
	 */
	public final MBooleanHolder canAdd = LangHelper.booleanHolder(false);
	/**
	 * removing button is possible
	 */
	public final MBooleanHolder canRemove = LangHelper.booleanHolder(false);

	/**
	 * whole screen bounds
	 */
	public final RectFloat bounds = new RectFloat(-1000, -1000, 2000, 2000);

	/**
	 * buttons coordinates step
	 */
	public float sliderStep = 10;

	/**
	 * min button size
	 */
	public float buttonMinSize = 80;

	/**
	 * x slider
	 */
	public final SliderData x = new SliderData();

	/**
	 * y slider
	 */
	public final SliderData y = new SliderData();

	/**
	 * w slider
	 */
	public final SliderData w = new SliderData();
	/**
	 * h slider
	 */
	public final SliderData h = new SliderData();

	@Override
	public void init() {
		super.init();
		// Ranges are set before the step sizes and listeners. With the default bounds, w and h
		// range from 80 up to 2000/2 = 1000.
		setBounds(bounds);

		x.step.setFloat(sliderStep);
		y.step.setFloat(sliderStep);
		w.step.setFloat(sliderStep);
		h.step.setFloat(sliderStep);

		// One shared listener serves all four sliders. Any single slider change copies all four
		// slider values into the selected button.
		x.val.addListener(sliderValListener);
		y.val.addListener(sliderValListener);
		w.val.addListener(sliderValListener);
		h.val.addListener(sliderValListener);

		String layout = preferences.customInputLayout.get();

		// fall back to default layout if stored one can not be loaded
		if (layout != null && !loadLayoutData(layout)) {
			layout = null;
		}

		if (layout == null) {
			applyDefaultLayout();
			savePrefs();			
		}
		
	}

	/**
	 * Apply initial layout
	 */
	void applyDefaultLayout() {
		clear();

		// load initial layout
		String src = LayoutApi.getLayoutResource(info.customInputLayoutLocation);
		GroupDef def = (GroupDef) gdxLayoutApi.layoutFactory.getLayout(src);
		final Pattern p = Pattern.compile("m_[A-Z]");

		// Only children whose id is "m_" followed by one capital letter become buttons, and the
		// letter is taken as a Dir constant name. For example, "m_N" gives Dir.N, and Dir.valueOf
		// throws for a letter that is not a Dir constant.
		for (ActorDef a : def.children) {
			String id = a.getId();
			if (p.matcher(id).matches()) {
				int l = id.length();
				Dir dir = Dir.valueOf(id.substring(l - 1, l));
				// From the second button on, addButton() first copies the selected button and
				// schedules a save. The fields set below then overwrite that copy.
				CustomButton b = addButton();
				b.dir.set(dir);
				b.x.setFloat(a.x);
				b.y.setFloat(a.y);
				b.w.setFloat(a.width);
				b.h.setFloat(a.height);
			}
		}

	}

	/**
	 * Serializer
	 */
	final DataSerializer serializer = new DataSerializer() {
		@Override
		public void save(DataIO io) {
			// The format is the button count, then dir, x, y, w, h for each button. load must read
			// the fields in exactly this order.
			io.writeSize(buttons);
			for (CustomButton b : buttons) {
				io.writeEnumHolder(b.dir);
				io.writeHolder(b.x);
				io.writeHolder(b.y);
				io.writeHolder(b.w);
				io.writeHolder(b.h);
			}
		}

		@Override
		public void load(DataIO io) {
			clear();
			int s = io.readSize();
			for (int i = 0; i < s; i++) {
				// createButton is used instead of addButton() so no defaults are applied.
				// addButton(b) runs only after all fields are read, so the listeners and the
				// slider sync see the loaded values.
				CustomButton b = createButton();
				io.readEnumHolder(Dir.class, b.dir);
				io.readHolder(b.x);
				io.readHolder(b.y);
				io.readHolder(b.w);
				io.readHolder(b.h);
				addButton(b);
			}
		}
	};

	public boolean loadLayoutData(String layout) {
		boolean r = true;
		try {
			// Decodes the Base64 string through the serializer. A failure is logged and reported
			// as false rather than rethrown.
			Serializer.loadB64(serializer, this, layout);
		} catch (Exception e) {
			log.error(e, "Failed to load layout from source: %s", layout);
			r = false;
		}
		return r;
	}

	final HolderListener buttonUpdateListener = new HolderListener.Adapter() {
		@Override
		public void afterSet(HolderView holder, Object newVal, Object oldVal) {
			schedueSavePrefs();
		};
	};

	/**
	 * While saveTask is unbound, a change triggers no save through this path.
	 */
	void schedueSavePrefs() {
		if (saveTask.isBound()) {
			saveTask.schedule(SAVE_TIMEOUT);
		}
	}

	final HolderListener<MFloat> sliderValListener = new HolderListener.Adapter<MFloat>() {
		@Override
		public void afterSet(HolderView<MFloat> holder, MFloat newVal,
				MFloat oldVal) {
			// selectButton keeps selected null while it feeds the sliders. Without that, the first
			// slider set would write a mix of old and new geometry into the button.
			CustomButton b = selected.get();
			if (b != null) {
				b.x.setFloat(x.val.getFloat());
				b.y.setFloat(y.val.getFloat());
				b.w.setFloat(w.val.getFloat());
				b.h.setFloat(h.val.getFloat());
			}
		};
	};

	void clear() {
		// Clearing the selection first means removeButton never picks a neighbour to select while
		// buttons are being removed.
		selectButton(null);
		for (CustomButton b : buttons) {
			removeButton(b);
		}
		update();
	}

	void savePrefs() {
		log.debugMethod();
		// The whole layout is stored as one Base64 string, and saveAsync persists it.
		String data = Serializer.saveB64(serializer, this);
		preferences.customInputLayout.set(data);
		preferences.saveAsync();
	}

	CustomButton createButton() {
		CustomButton b = new CustomButton();
		b.manager = this;
		return b;
	}

	public CustomButton addButton(CustomButton b) {
		// These five listeners make any geometry or direction change schedule a save. removeButton
		// detaches the same five.
		b.x.addListener(buttonUpdateListener);
		b.y.addListener(buttonUpdateListener);
		b.w.addListener(buttonUpdateListener);
		b.h.addListener(buttonUpdateListener);
		b.dir.addListener(buttonUpdateListener);

		buttons.add(b);

		// A newly added button always becomes the selection, which loads its geometry into the
		// sliders.
		selectButton(b);
		update();
		return b;
	}

	/**
	 * Add new button
	 * 
	 * @return
	 */
	public CustomButton addButton() {
		CustomButton b = createButton();
		CustomButton s = selected.get();
		// The first button gets Dir.C and info's default bounds. Later buttons copy the selected
		// button, so a new button appears on top of the current one.
		if (s == null) {
			// know about default size
			b.dir.set(Dir.C);
			RectFloat defB = info.customInputButtonDefaultBounds;
			b.x.setFloat(defB.x);
			b.y.setFloat(defB.y);
			b.w.setFloat(defB.w);
			b.h.setFloat(defB.h);
		} else {
			// copy from selected button
			b.dir.set(s.dir.get());
			b.x.setFloat(s.x.getFloat());
			b.y.setFloat(s.y.getFloat());
			b.w.setFloat(s.w.getFloat());
			b.h.setFloat(s.h.getFloat());
		}
		addButton(b);
		update();
		schedueSavePrefs();
		return b;
	}

	/**
	 * Remove button
	 * 
	 * @param b
	 */
	public void removeButton(CustomButton b) {
		// The neighbour is found before removal: the next button, otherwise the previous one. For
		// example, removing selected C from [A, B, C] selects B, and removing the only button
		// selects null.
		CustomButton next = buttons.findNext(b);
		if (next == null) {
			next = buttons.findPrev(b);
		}

		buttons.remove(b);
		if (selected.is(b)) {
			selectButton(next);
		}

		b.manager = null;

		b.x.removeListener(buttonUpdateListener);
		b.y.removeListener(buttonUpdateListener);
		b.w.removeListener(buttonUpdateListener);
		b.h.removeListener(buttonUpdateListener);
		b.dir.removeListener(buttonUpdateListener);

		update();
		schedueSavePrefs();
	}

	/**
	 * select button
	 * 
	 * @param button
	 *            new selected button
	 */
	public void selectButton(CustomButton button) {
		CustomButton s = selected.get();
		// Re-selecting the current button returns early, so its sliders are not reset.
		if (button == s) {
			return;
		}
		if (s != null) {
			s.selected.setFalse();
		}
		if (button != null) {
			button.selected.setTrue();
		}

		// clear selection so slider updates do not touch the button
		selected.setNull();

		// setVal clamps and snaps each value to the step, so a button at x=123 shows 120 with step
		// 10. Because selected is still null here, the button keeps 123 until a slider is moved.
		if (button != null) {
			x.setVal(button.x.getFloat());
			y.setVal(button.y.getFloat());
			w.setVal(button.w.getFloat());
			h.setVal(button.h.getFloat());
		}
		selected.set(button);
		update();
	}

	void update() {
		int s = buttons.size();
		// canRemove and nextSelectible need at least two buttons, so the UI flags never allow
		// removing the last button.
		canAdd.setBoolean(s < info.customInputMaxButtons);
		canRemove.setBoolean(s > 1);
		nextSelectible.setBoolean(s > 1);
	}

	public void selectNextButton() {
		CustomButton b = null;
		CustomButton curr = selected.get();
		if (curr != null) {
			b = buttons.findNext(curr);
		}

		// Wraps to the first button when nothing is selected or the current button is the last
		// one. buttons.get(0) needs at least one button.
		selectButton(b == null ? buttons.get(0) : b);
	}

	public GroupDef createLayout() {
		GroupDef def = new GroupDef();
		for (CustomButton b : buttons) {
			ButtonDef bd = new ButtonDef();
			def.addChild(bd);
			// Builds the same "m_" plus Dir name id that applyDefaultLayout parses.
			bd.id = ("m_" + b.dir.get().name());
			bd.x = b.x.getFloat();
			bd.y = b.y.getFloat();
			bd.width = b.w.getFloat();
			bd.height = b.h.getFloat();
		}
		return def;
	}

	public void hideView() {
		model.hideCustomControl();
	}

	/**
	 * Set available bounds on screen
	 * 
	 * @param bounds
	 */
	public void setBounds(RectFloat bounds) {
		this.bounds.set(bounds);
		// The maximum x and y leave room for a button of buttonMinSize inside the bounds. Width
		// and height are capped at half the bounds.
		x.setRange(bounds.getMinX(), bounds.getMaxX() - buttonMinSize);
		y.setRange(bounds.getMinY(), bounds.getMaxY() - buttonMinSize);
		w.setRange(buttonMinSize, bounds.w / 2);
		h.setRange(buttonMinSize, bounds.h / 2);
	}
}
