package com.badlogic.gdx.scenes.scene2d.ui;

/**
 * The image layouts create; subclasses replace draw, e.g. the tiling image of GdxLayoutApi.
 */
public class ImageEx extends Image {

	public ImageEx() {
		super();
	}

}
