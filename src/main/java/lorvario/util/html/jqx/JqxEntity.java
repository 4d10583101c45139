/*
 * Option objects nested in widget options, written by JqxWidget's field serializer like widgets
 * are; reading does nothing.
 */
package lorvario.util.html.jqx;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import lorvario.util.lang.AbstractEntity;

public class JqxEntity extends AbstractEntity implements Json.Serializable {

	@Override
	public void write(Json json) {
		JqxWidget.SERIALIZER.write(json, this, getClass());
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
	}
}
