/*
 * Moves game state between storage and live objects. load copies the PersistentWorld stored in
 * preferences into a World, while loadB64 and saveB64 run a DataSerializer over bytes carried as a
 * Base64 string.
 */
package lorvario.util.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lorvario.common.api.preferences.PreferencesApi;
import lorvario.sp2.input.CustomControl;
import lorvario.sp2.world.PersistentWorld;
import lorvario.sp2.world.World;
import lorvario.util.io.Base64;
import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;

public class Serializer {

    public static void load(PreferencesApi api, World world) {
        PersistentWorld pw = api.get(PersistentWorld.class);
        world.load(pw);
    }

    public static void loadB64(DataSerializer ds, CustomControl ctrl, String data) {
        // Decoding must give back exactly the bytes saveB64 encoded, because the serializer reads
        // them in its own order.
        byte[] bytes = Base64.instance.decode(data);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        DataIO io = new DataIO(in);
        ds.load(io);
    }

    public static String saveB64(DataSerializer ds, CustomControl ctrl) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataIO io = new DataIO(out);
        ds.save(io);
        return Base64.instance.encode(out.toByteArray());
    }
}
