package lorvario.common.gdx.api.input;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;

/**
 * One input call of InputApi: its type and the arguments of the InputProcessor method it stands
 * for. Only the fields of the type are meaningful; the others keep what earlier events left.
 */
public class InputApiEvent implements DataSerializer {

	public InputEvent.Type type;

	public int keycode;

	public char character;

	public int screenX;

	public int screenY;

	public int pointer;

	public int button;

	public int amount;

	public void setType(InputEvent.Type type) {
		this.type = type;
	}

	public void setFrom(InputApiEvent e) {
		type = e.type;
		keycode = e.keycode;
		character = e.character;
		screenX = e.screenX;
		screenY = e.screenY;
		pointer = e.pointer;
		button = e.button;
		amount = e.amount;
	}

	/**
	 * Writes the type, then only the arguments that type carries, in the order of the
	 * InputProcessor method; load reads them back the same way.
	 */
	@Override
	public void save(DataIO io) {
		io.writeEnum(type);
		if (type == null) {
			return;
		}
		switch (type) {
			case keyDown:
			case keyUp:
				io.writeInt(keycode);
				break;
			case keyTyped:
				io.writeInt(character);
				break;
			case touchDown:
			case touchUp:
				io.writeInt(screenX);
				io.writeInt(screenY);
				io.writeInt(pointer);
				io.writeInt(button);
				break;
			case touchDragged:
				io.writeInt(screenX);
				io.writeInt(screenY);
				io.writeInt(pointer);
				break;
			case mouseMoved:
				io.writeInt(screenX);
				io.writeInt(screenY);
				break;
			case scrolled:
				io.writeInt(amount);
				break;
			default:
				break;
		}
	}

	@Override
	public void load(DataIO io) {
		type = io.readEnum(InputEvent.Type.class);
		if (type == null) {
			return;
		}
		switch (type) {
			case keyDown:
			case keyUp:
				keycode = io.readInt();
				break;
			case keyTyped:
				character = (char) io.readInt();
				break;
			case touchDown:
			case touchUp:
				screenX = io.readInt();
				screenY = io.readInt();
				pointer = io.readInt();
				button = io.readInt();
				break;
			case touchDragged:
				screenX = io.readInt();
				screenY = io.readInt();
				pointer = io.readInt();
				break;
			case mouseMoved:
				screenX = io.readInt();
				screenY = io.readInt();
				break;
			case scrolled:
				amount = io.readInt();
				break;
			default:
				break;
		}
	}

}
