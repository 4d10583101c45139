/*
 * Saves the model's dump properties through io when recording ends, reads them back on play, and
 * getDetails shows them as text.
 */
package lorvario.common.gdx.util.recorder;

import java.util.Properties;

public class PropertiesRecorder extends AbstractRecorder {

	public Properties props;

	@Override
	protected void onRecordEnd() {
		Properties dumpProperties = model.getDumpProperties();
		io.writeProperties(dumpProperties);
	}

	@Override
	protected void onPlay() {
		props = io.readProperties();
	}

	@Override
	public String getDetails() {
		if (props == null) {
			return null;
		}
		return props.toString();
	}
}
