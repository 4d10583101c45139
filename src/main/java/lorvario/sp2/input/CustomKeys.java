/*
 * Manages one rebindable key per Dir, created in init from KeyboardPreferences. updateToggle marks
 * a key as updating, and the next keyDown event from inputApi assigns its code to that key and
 * saves preferences. clearUpdating, hideView and restoreDefaults cancel any pending rebind first.
 */
package lorvario.sp2.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import lorvario.common.gdx.api.input.InputApi;
import lorvario.common.gdx.api.input.InputApiEvent;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindMethodHolder;
import lorvario.context.annotations.Preferences;
import lorvario.sp2.player.Player;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.math.Dir;

public class CustomKeys extends BindableImpl<Player> {

	/**
	 * keyCodes and keyDirs are parallel arrays, so index i of one pairs with index i of the other.
	 * For example, UP goes with N and SPACE goes with C.
	 */
	static final int[] keyCodes = { Keys.UP, Keys.DOWN, Keys.LEFT, Keys.RIGHT,
			Keys.SPACE };

	public static final Dir[] keyDirs = { Dir.N, Dir.S, Dir.W, Dir.E, Dir.C };

	@Autowired
	public InputApi inputApi;

	@Preferences
	public KeyboardPreferences prefs;

	public final RegistryMap<CustomKey, Dir> keys = LangHelper.registryMap();

	@Override
	public void init() {
		super.init();
		for (Dir d : keyDirs) {
			CustomKey k = new CustomKey();
			k.manager = this;
			k.dir = d;
			k.key.setInt(prefs.getKey(d));
			keys.add(k);
		}
	}

	public void hideView() {
		clearUpdating();
		model.hideCustomKeys();
	}

	public void clearUpdating() {
		CustomKey key;

		// Each pass clears the last updating key that findUpdatingKey finds, until none is left.
		while ((key = findUpdatingKey()) != null) {
			key.updating.setFalse();
		}

	}

	public void updateToggle(CustomKey key) {

		for (CustomKey k : keys) {
			// Every other key is cleared first, then this key is toggled. Toggling an already
			// updating key therefore cancels its rebind.
			if (k != key) {
				k.updating.setFalse();
			}
		}

		key.updating.toggle();
	}

	@BindMethodHolder(@Bind(".inputApi.eventHolder"))
	public void onInputApiEventHolderChange() {
		InputApiEvent event = inputApi.eventHolder.get();
		if (event != null && event.type == InputEvent.Type.keyDown) {
			CustomKey key = findUpdatingKey();
			if (key != null) {
				int keycode = event.keycode;
				// Escape and Back are never bound, and the key stays in updating mode.
				if (keycode != Keys.ESCAPE && keycode != Keys.BACK) {
					key.key.setInt(keycode);
					key.updating.setFalse();

					prefs.setKey(key.dir, key.key.getInt());
					prefs.saveAsync();
				}
			}
		}
	}

	public boolean isUpdating() {
		return findUpdatingKey() != null;
	}

	CustomKey findUpdatingKey() {
		// Scans from the end, so the last updating key in registry order is returned.
		for (int t = keys.size() - 1; t >= 0; t--) {
			CustomKey key = keys.get(t);
			if (key.updating.getBoolean()) {
				return key;
			}
		}
		return null;
	}

	public void restoreDefaults() {
		clearUpdating();

		for (int t = 0; t < keyDirs.length; t++) {
			Dir d = keyDirs[t];
			int k = keyCodes[t];

			// keys.get(d) looks the key up by its Dir id, which CustomKey supplies through
			// IdAware.
			keys.get(d).key.setInt(k);
			prefs.setKey(d, k);
		}

		// One save follows all five changes.
		prefs.saveAsync();
	}
}
