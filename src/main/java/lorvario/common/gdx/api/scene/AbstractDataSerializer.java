/*
 * Serializer base whose save and load do nothing, for subclasses to override.
 */
package lorvario.common.gdx.api.scene;

import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.AbstractIdEntity;

public class AbstractDataSerializer extends AbstractIdEntity implements DataSerializer {
    @Override
    public void save(DataIO dataIO) {
    }

    @Override
    public void load(DataIO dataIO) {
    }
}
