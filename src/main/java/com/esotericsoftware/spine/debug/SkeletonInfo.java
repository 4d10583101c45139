/*
 * Holds byte-size statistics gathered while one skeleton binary is read. These are the total bytes
 * per SkeletonProperty section indexed by ordinal, one length per animation in read order, the
 * start and end times, and the counting stream in use.
 */
package com.esotericsoftware.spine.debug;

import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.SkeletonData;

import lorvario.util.io.ByteCountingInputStream;
import lorvario.util.lang.AbstractEntity;

public class SkeletonInfo extends AbstractEntity {

	public SkeletonData skeletonData;
	
	public long dumpBeginTime;
	
	public long dumpEndTime;

	transient ByteCountingInputStream input;
	
	public final int[] propertyLen = new int[SkeletonProperty.LENGTH];
	
	/**
	 * Entry i is the byte length of the i-th animation read, so its size is the animation count.
	 */
	public final IntArray animationLen = new IntArray();

	public void setPropertyLen(SkeletonProperty tag, int len) {
		propertyLen[tag.ordinal()] = len;
	}

	public void addPropertyLen(SkeletonProperty tag, int len) {
		propertyLen[tag.ordinal()] += len;
	}
	
	public int getPropertyLen(SkeletonProperty tag) {
		return propertyLen[tag.ordinal()];
	}

	public int getAnimationCount() {
		return animationLen.size;
	}

}
