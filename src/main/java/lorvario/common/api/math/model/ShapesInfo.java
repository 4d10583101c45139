/*
 * Entity with x and y coordinate arrays and an int map whose values pack an offset and a length.
 */
package lorvario.common.api.math.model;

import com.badlogic.gdx.utils.IntIntMap;

import lorvario.util.lang.AbstractIdEntity;

public class ShapesInfo extends AbstractIdEntity {

	public float[] vx;
	public float[] vy;
	public IntIntMap map;
	
	public void reset() {
		super.reset();
		map=null;
		vx = null;
		vy = null;
	}

	/**
	 * Offset occupies the high 16 bits and length the low 16; encodeValue(3, 5) gives 196613.
	 */
	public int encodeValue(int offset, int length) {
		return (offset<<16) | length ;
	}

	public int getLength(int gpsConnections) {
		// The arithmetic shifts sign-extend bit 15, so lengths at or above 32768 read back
		// negative.
		return (gpsConnections<<16)>>16;
	}

	
	public int getOffset(int gpsConnections) {
		return gpsConnections>>16;
	}
	

}
