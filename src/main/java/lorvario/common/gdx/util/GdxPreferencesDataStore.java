/*
 * Persists DataStore entries in libGDX Preferences, one preferences file per key holding a single
 * string under nodeName. Preferences objects are created through factory, which names them
 * appId_key, and kept in cache; readBytes, writeBytes and deleteInternal all fetch them from
 * there. Byte-array objects are base64-encoded by getBytes before writing and decoded again when
 * readBytes is asked for byte[]; other data is stored and read back as UTF-8 text. Each write
 * flushes at once.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import lorvario.common.api.time.model.TimeLog;
import lorvario.common.gdx.GameInfo;
import lorvario.context.annotations.Info;
import lorvario.util.io.Base64;
import lorvario.util.io.datastore.DataStore;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.NamedCache;
import lorvario.util.lang.StringHelper;
import lorvario.util.system.MemoryManager;

public class GdxPreferencesDataStore extends DataStore {

    public static final String encoding = "UTF-8";
    public static final String nodeName = "e";
    public @Info
    GameInfo info;
    static final Base64 base64Codec = new Base64();
    /**
     * Builds the Preferences for a key, e.g. appId "game" and key "save:slot/1" give
     * "game_save_slot-1"; load errors are passed to handle and yield null.
     */
    final transient Callable.CRP<Preferences, String> factory = new Callable.CRP<Preferences, String>() {
        @Override
        public Preferences call(String key) {
            // preferences name is prefixed with app id and made free of ':' and '/'
            key = filterName(key);
            Preferences result = null;
            try {
                result = Gdx.app.getPreferences(key);
            } catch (Exception e) {
                GdxPreferencesDataStore.this.handle(e, "Failed to load preferences %s", key);
            }

            return result;
        }

        String filterName(String key) {
            return info.appId + "_" + key.replace(':', '_').replace('/', '-');
        }
    };

    public final NamedCache<Preferences> cache = new NamedCache(factory);


    /**
     * byte[] objects become base64 text so that writeBytes can turn them into a UTF-8 string
     * without losing data; other objects use the superclass encoding.
     */
    @Override
    protected  <T> byte[] getBytes(T object) throws IOException {
        if (object instanceof byte[])
            return getB64((byte[]) object);

        return super.getBytes(object);
    }

    /**
     * Returns byte data encoded into base64
     */
    public static byte[] getB64(byte[] bytes) {
        byte[] result;
        try {
            String string;
            // The shared codec is used under its own lock.
            synchronized (base64Codec) {
                string = base64Codec.encode(bytes);
            }
            result = string.getBytes(encoding);
        } catch (Exception e) {
            LangHelper.handleRuntime(e);
            result = null;
        }
        return  result;
    }

    @Override
    public byte[] readBytes(Class<?> type, String key) {

        Preferences p = cache.get(key);
        // Access to each Preferences is serialized on the object itself. An empty or missing entry
        // returns null; a decode failure is passed to handle and also returns null.
        synchronized (p) {
            String s = p.getString(nodeName);

            if (!StringHelper.isEmpty(s))
                try {
                    byte[] result;
                    if (byte[].class == type) {
                        result = base64Codec.decode(s);
                    } else {
                        result = s.getBytes(encoding);
                    }
                    return result;
                } catch (Exception e) {
                    handle(e, "readBytes(%s, %s) failed", type, key);
                }
        }
        return null;
    }

    @Override
    public void writeBytes(String key, byte[] data) {
        MemoryManager.check();

        Preferences p = cache.get(key);
        synchronized (p) {
            TimeLog.Event event = TimeLog.begin(this, "writeBytes", key);
            try {
                // Null data removes the entry instead of writing it; either way the file is
                // flushed immediately, inside the TimeLog event.
                if (data != null) {
                    String s = null;
                    try {
                        s = new String(data, encoding);
                    } catch (UnsupportedEncodingException e) {
                        handle(e);
                    }
                    p.putString(nodeName, s
                    );
                } else {
                    p.remove(nodeName);
                }
                p.flush();
            } finally {
                TimeLog.end(event);
            }
        }
    }


    @Override
    protected void deleteInternal(String key) {
        // Empties and flushes the key's preferences; the file itself stays.
        Preferences p = cache.get(key);
        p.clear();
        p.flush();
    }

    /**
     * Deletes all preference files of this app, supported on desktop and iOS only
     */
    public void deleteAll() {
        // Lists the .prefs folder under external storage and, for each file starting with appId_,
        // clears the matching Preferences instance and then deletes the file. Android and other
        // types go to LangHelper.throwNotImplemented.
        Application.ApplicationType type = Gdx.app.getType();

        switch (type) {
            case Desktop:
            case iOS:
            case HeadlessDesktop:
                Files files = GdxHelper.getFiles();

                String prefix = info.appId + "_";
                FileHandle dir = files.absolute(files.getExternalStoragePath()).child(".prefs");
                FileHandle[] array = dir.list();
                for (FileHandle f : array) {
                    if (f.name().startsWith(prefix)) {
                        Preferences p = Gdx.app.getPreferences(f.name());
                        synchronized (p) {
                            p.clear();
                        }
                        f.delete();
                    }
                }
                break;
            default:
                LangHelper.throwNotImplemented();
        }
    }

}
