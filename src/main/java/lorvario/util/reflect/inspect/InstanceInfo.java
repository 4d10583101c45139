/*
 * Records one object seen while RefenceBuilder walks an object graph: its TypeInfo and the
 * references leading into and out of it, which the builder adds in pairs.
 */
package lorvario.util.reflect.inspect;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.LangHelper;

public class InstanceInfo {
    public Object object;
    public TypeInfo type;

    /**
     * references to this object
     */
    public Array<ReferenceInfo> refsIn = LangHelper.array();

    /**
     * references to other objects
     */
    public Array<ReferenceInfo> refsOut = LangHelper.array();
}
