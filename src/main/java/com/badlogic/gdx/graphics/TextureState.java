package com.badlogic.gdx.graphics;

public enum TextureState {

	/**
	 * Initial value of every texture's state holder. failure comes from onError and destroyed
	 * comes after the GL delete.
	 */
	created,
	/** to be loaded to GPU in a gdx thread */
	prepared,
	loaded,
	destroyed,
	failure
}
