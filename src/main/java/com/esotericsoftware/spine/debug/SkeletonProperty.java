/*
 * Names the skeleton binary sections whose byte lengths are tracked; LENGTH sizes arrays indexed
 * by ordinal.
 */
package com.esotericsoftware.spine.debug;

public enum SkeletonProperty {
	header,Bones,Slots,IKConstraints,TransformConstraints,PathConstraints,DefaultSkin,Skins,LinkedMeshes,Events,Animation;
	
	public static final int LENGTH = values().length;
}
