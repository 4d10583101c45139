/*
 * Base template holding an entity's spawn matrix and vectors, animation and colour settings, blend
 * mode and name, with _parent and _root linking templates into a hierarchy. resetFields supplies
 * defaults to both the constructor and dispose. save and load exchange only the handle, radius
 * flag, blend mode and name, in matching order.
 */
package com.cm.gdx.tlfx.template;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.cm.gdx.tlfx.Matrix2;

import lorvario.util.io.DataSerializer;
import lorvario.util.io.dataio.DataIO;

public class EntityTemplate implements Disposable, DataSerializer {

    public final Matrix2 _spawnMatrix = new Matrix2();
    public final Vector2 _rotVec = new Vector2(), _gravVec = new Vector2();

    public float _timediff, _frameOffset, _framerate;

    public EntityTemplate _parent, _root;

    public boolean _relative, _updateSpeed, _animating, _animateOnce, _radiusCalculate;

    public int _animAction;

    public int initialHandleX, initialHandleY;

    public BlendMode _blendMode;

    public String _name;

    public short _r, _g, _b;

    public EntityTemplate() {
        resetFields();
    }

    @Override
    public void save(DataIO data) {
        // Must stay in the same order as load, which reads the fields back by position.
        data.writeInt(initialHandleX );
        data.writeInt(initialHandleY);
        data.writeBoolean(_radiusCalculate);
        data.writeEnum(_blendMode);
        data.writeString(_name);
    }

    @Override
    public void load(DataIO data) {
        initialHandleX = data.readInt();
        initialHandleY = data.readInt();
        _radiusCalculate = data.readBoolean();
        _blendMode = data.readEnum(BlendMode.class, true, BlendMode.BMAlphaBlend);
        _name = data.readString();
    }

    public void setBlendMode(int mode) {
        // Only code 4 selects light blending; 3 and any other value leave alpha blending.
        _blendMode = BlendMode.BMAlphaBlend;

        switch (mode) {
            case 3: {
                _blendMode = BlendMode.BMAlphaBlend;
                break;
            }
            case 4: {
                _blendMode = BlendMode.BMLightBlend;
                break;
            }
        }
    }

    /**
     * Walks up the _parent chain and stores the topmost ancestor in the given entity: with A the
     * parent of B and B the parent of C, C.assignRoot(x) sets x._root to A.
     */
    public void assignRoot(EntityTemplate entity) {
        if (_parent != null) {
            _parent.assignRoot(entity);
        } else {
            entity._root = this;
        }
    }


    private void resetFields() {
        initialHandleX = 0;
        initialHandleY = 0;
        _relative = true;
        _r = 0;
        _g = 0;
        _b = 0;
        _updateSpeed = true;
        _frameOffset = 0;
        _framerate = (1);
        _animating = false;
        _animateOnce = false;
        _animAction = 0;
        _timediff = 0f;
        _radiusCalculate = true;
        _blendMode = BlendMode.BMAlphaBlend;
        // The matrix and vectors are final, so they are reset in place rather than replaced.
        _spawnMatrix.idt();
        _rotVec.setZero();
        _gravVec.setZero();
    }

    @Override
    public void dispose() {
        resetFields();
        _parent = null;
        _root = null;
        _name = null;
    }


    public enum BlendMode {
        BMAlphaBlend,
        BMLightBlend
    }
}
