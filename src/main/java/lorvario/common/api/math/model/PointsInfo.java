/*
 * Entity holding paired x and y coordinate arrays and an int map, all cleared by reset with
 * inherited state.
 */
package lorvario.common.api.math.model;

import com.badlogic.gdx.utils.IntIntMap;

import lorvario.util.lang.AbstractIdEntity;

public class PointsInfo extends AbstractIdEntity {

	public float[] vx;
	public float[] vy;
	public IntIntMap map;
	
	public void reset() {
		super.reset();
		map=null;
		vx = null;
		vy = null;
	}

}
