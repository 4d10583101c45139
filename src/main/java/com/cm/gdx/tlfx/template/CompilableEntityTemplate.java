/*
 * Holds eleven value curves as EmitterArray fields (amount, life, size X and Y, velocity, weight,
 * spin, alpha, emission angle, emission range, stretch) and exposes each one through a Get method
 * that takes a percentage. Nodes are added to the arrays, compileAll compiles every array and sets
 * the compiled flag, and clear empties them and drops the flag so the instance can be filled
 * again. save and load stream the arrays after the base template's data in one fixed order, so the
 * two methods must list the arrays identically.
 */
package com.cm.gdx.tlfx.template;

import com.cm.gdx.tlfx.AttributeNode;
import com.cm.gdx.tlfx.EmitterArray;

import lorvario.util.io.dataio.DataIO;

/**
 * base class for EntityTemplate compilation of emitter arrays<br>
 * !the instance may be reused after calling {@link #clear()}
 * */
public class CompilableEntityTemplate extends EntityTemplate {
    /**
     * Set to true only by compileAll and back to false by clear; save does not write it and load
     * does not restore it.
     */
    public boolean compiled = false;

    public EmitterArray _cAmount = new EmitterArray(0, 20);
    public EmitterArray _cLife = new EmitterArray(0, 20);
    public EmitterArray _cSizeX = new EmitterArray(0, 20);
    public EmitterArray _cSizeY = new EmitterArray(0, 20);
    public EmitterArray _cVelocity = new EmitterArray(0, 20);
    public EmitterArray _cWeight = new EmitterArray(0, 20);
    public EmitterArray _cSpin = new EmitterArray(0, 20);
    public EmitterArray _cAlpha = new EmitterArray(0, 1f);
    public EmitterArray _cEmissionAngle = new EmitterArray(0, 1080);
    public EmitterArray _cEmissionRange = new EmitterArray(0, 180);
    public EmitterArray _cStretch = new EmitterArray(0, 20);

    @Override
    public void dispose() {
        super.dispose();
        // The base teardown runs first, then every array is emptied; clear is virtual, so a
        // subclass override of clear runs here too.
        clear();
    }

    /**
     * Empties all eleven arrays and marks the template uncompiled, leaving the object ready to be
     * refilled and recompiled.
     */
    public void clear() {
        _cLife.clear();
        _cAmount.clear();
        _cSizeX.clear();
        _cSizeY.clear();
        _cVelocity.clear();
        _cWeight.clear();
        _cSpin.clear();
        _cAlpha.clear();
        _cEmissionAngle.clear();
        _cEmissionRange.clear();
        _cStretch.clear();
        compiled = false;
    }

    /**
     * compile all emitter arrays
     */
    public void compileAll() {
        _cAmount.compile();
        _cLife.compile();
        _cSizeX.compile();
        _cSizeY.compile();
        _cVelocity.compile();
        _cWeight.compile();
        _cSpin.compile();
        _cAlpha.compile();
        _cEmissionAngle.compile();
        _cEmissionRange.compile();
        _cStretch.compile();
        // The flag is set last, so it reads true only after all eleven compile calls have
        // returned.
        compiled = true;
    }

    /**
     * @param useDefault true to add a single node at frame 0 with value 1 if no stretch is given
     * */
    public void addStretch(AttributeNode[] stretch, boolean useDefault) {
        // Example: with useDefault true and stretch null or empty, a new one-node array (frame 0,
        // value 1) replaces the local reference, so the caller's array is left as it was; with
        // useDefault false the argument is passed to add unchanged.
        if (useDefault) {
            if (stretch == null || stretch.length == 0) {
                // no stretch but must have default one!
                stretch = new AttributeNode[1];
                AttributeNode p = new AttributeNode();
                p.frame = 0;
                p.value = 1;
                stretch[0] = p;
            }
        }
        _cStretch.add(stretch);
    }

    /**
     * Each Get method reads one curve at the given percentage through EmitterArray.get, with no
     * conversion in this class.
     */
    public float GetLife(float percentage) {
        return _cLife.get(percentage);
    }

    public float GetAmount(float percentage) {
        return _cAmount.get(percentage);
    }

    public float GetSizeX(float percentage) {
        return _cSizeX.get(percentage);
    }

    public float GetSizeY(float percentage) {
        return _cSizeY.get(percentage);
    }

    public float GetVelocity(float percentage) {
        return _cVelocity.get(percentage);
    }

    public float GetWeight(float percentage) {
        return _cWeight.get(percentage);
    }

    public float GetSpin(float percentage) {
        return _cSpin.get(percentage);
    }

    public float GetAlpha(float percentage) {
        return _cAlpha.get(percentage);
    }

    public float GetEmissionAngle(float percentage) {
        return _cEmissionAngle.get(percentage);
    }

    public float GetEmissionRange(float percentage) {
        return _cEmissionRange.get(percentage);
    }

    public float GetStretch(float percentage) {
        return _cStretch.get(percentage);
    }

    /**
     * Returns the life array's own maximum, which does not depend on any percentage.
     */
    public float GetLifeMaxValue() {
        return _cLife.getMaxValue();
    }

    @Override
    public void save(DataIO out) {
        // The arrays follow the base template's data in the order life, amount, size X, size Y,
        // velocity, weight, spin, alpha, emission angle, emission range, stretch; load must read
        // them in this same order.
        super.save(out);
        _cLife.save(out);
        _cAmount.save(out);
        _cSizeX.save(out);
        _cSizeY.save(out);
        _cVelocity.save(out);
        _cWeight.save(out);
        _cSpin.save(out);
        _cAlpha.save(out);
        _cEmissionAngle.save(out);
        _cEmissionRange.save(out);
        _cStretch.save(out);
    }

    @Override
    public void load(DataIO in) {
        // Mirrors save step for step; the compiled flag is not touched here.
        super.load(in);
        _cLife.load(in);
        _cAmount.load(in);
        _cSizeX.load(in);
        _cSizeY.load(in);
        _cVelocity.load(in);
        _cWeight.load(in);
        _cSpin.load(in);
        _cAlpha.load(in);
        _cEmissionAngle.load(in);
        _cEmissionRange.load(in);
        _cStretch.load(in);
    }

}
