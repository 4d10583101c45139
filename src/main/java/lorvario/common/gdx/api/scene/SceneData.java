/*
 * Stores placement fields as five parallel arrays (ids, xs, ys, as, ss), one entry per placement
 * at the same index. Rows are added one at a time or from a Placement, read back into a Placement,
 * saved and loaded in a fixed order, hashed, and copied from another instance.
 */
package lorvario.common.gdx.api.scene;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import lorvario.util.io.dataio.DataIO;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class SceneData extends AbstractDataSerializer {

    public final IntArray idsArray = new IntArray();
    public final FloatArray xsArray = new FloatArray();
    public final FloatArray ysArray = new FloatArray();
    public final FloatArray asArray = new FloatArray();
    public final FloatArray ssArray = new FloatArray();

    /**
     * True only when all five arrays have the same length as idsArray.
     */
    boolean isValid() {
        int n = idsArray.size;
        return xsArray.size == n && ysArray.size == n && asArray.size == n && ssArray.size == n;
    }

    @Override
    public void save(DataIO dataIO) {
        dataIO.writeArray(idsArray);
        dataIO.writeArray(xsArray);
        dataIO.writeArray(ysArray);
        dataIO.writeArray(asArray);
        dataIO.writeArray(ssArray);
    }

    @Override
    public void load(DataIO dataIO) {
        dataIO.readArray(idsArray);
        dataIO.readArray(xsArray);
        dataIO.readArray(ysArray);
        dataIO.readArray(asArray);
        dataIO.readArray(ssArray);
    }

    /**
     * Appends one value to each array, so the arrays stay parallel.
     */
    public void add(int id, float x, float y, float a, float s) {
        idsArray.add(id);
        xsArray.add(x);
        ysArray.add(y);
        asArray.add(a);
        ssArray.add(s);
    }

    public void add(Placement placement) {
        add(placement.id, placement.x, placement.y, placement.a, placement.s);
    }

    public int size() {
        return idsArray.size;
    }

    public void clear() {
        idsArray.clear();
        xsArray.clear();
        ysArray.clear();
        asArray.clear();
        ssArray.clear();
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Fills only id, x, y, a and s; other Placement fields are left as they are.
     */
    public void get(int i, Placement p) {
        p.id = idsArray.get(i);
        p.x = xsArray.get(i);
        p.y = ysArray.get(i);
        p.a = asArray.get(i);
        p.s = ssArray.get(i);
    }

    public int getId(int i) {
        return idsArray.get(i);
    }

    public float getX(int i) {
        return xsArray.get(i);
    }

    public float getY(int i) {
        return ysArray.get(i);
    }

    public float getA(int i) {
        return asArray.get(i);
    }

    public float getS(int i) {
        return ssArray.get(i);
    }

    /**
     * Starts from HASH_LONG_PRIME and folds in the ids, xs, ys and as arrays in that order.
     */
    public long hashLong() {
        long hash = StringHelper.HASH_LONG_PRIME;
        hash = StringHelper.hashLong(hash, idsArray);
        hash = StringHelper.hashLong(hash, xsArray);
        hash = StringHelper.hashLong(hash, ysArray);
        hash = StringHelper.hashLong(hash, asArray);
        return hash;
    }


    /**
     * Copies the id and all five arrays from the source through LangHelper.copy.
     */
    public void setFrom(SceneData sceneData) {
        id = sceneData.id;
        LangHelper.copy(sceneData.asArray, asArray);
        LangHelper.copy(sceneData.ssArray, ssArray);
        LangHelper.copy(sceneData.xsArray, xsArray);
        LangHelper.copy(sceneData.ysArray, ysArray);
        LangHelper.copy(sceneData.idsArray, idsArray);
    }
}
