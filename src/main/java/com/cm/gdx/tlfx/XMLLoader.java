package com.cm.gdx.tlfx;

import com.badlogic.gdx.utils.Array;
import com.cm.gdx.tlfx.template.EffectTemplate;

import java.io.Closeable;

public abstract class XMLLoader implements Closeable {

	/** Number of shapes that already exist before loading */
	public int _existingShapeCount;

	/**
	 * The shape count is only stored here; parsing is left to subclasses.
	 */
	public XMLLoader(int n_existingShapeCount) {
		_existingShapeCount = n_existingShapeCount;
	}

	public abstract EffectTemplate getNextSuperEffectTemplate (Array<AnimImage> shapes);
	
	public abstract EffectTemplate getNextEffectTemplate (Array<AnimImage> shapes);
	/**
	 * Reads the next shape from the list into the given image */
	public abstract boolean GetNextShape(AnimImage template);

	/**
	 * Does nothing here; subclasses that hold open input must override it to release that input.
	 */
	@Override
	public void close () {
		
	}

	public abstract void LocateEffectTemplate ();

	public abstract void locateSuperEffectTemplate ();

	public abstract boolean open (String file);
	
}
