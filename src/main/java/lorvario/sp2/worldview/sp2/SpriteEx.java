/*
 * Poolable sprite that animates itself over a lifetime of ttl time units.
 */
package lorvario.sp2.worldview.sp2;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;

import lorvario.common.api.pool.model.Poolable;
import lorvario.util.lang.StringHelper;

public class SpriteEx extends Sprite implements Poolable
{
	public float age;

	public float ttl;

	public float x0;
	public float y0;

	public float x1;
	public float y1;

	public float s0;
	public float s1;

	public Interpolation itpPos = Interpolation.exp5Out;
	public Interpolation itpScale = Interpolation.exp5Out;

	/**
	 * Adds dt to age and returns false once age passes ttl. Otherwise t = age / ttl sets alpha to
	 * 1 - t and eases position and scale from start to end; ttl 2 at age 0.5 gives t 0.25 and
	 * alpha 0.75.
	 */
	public boolean update(float dt)
	{
		age += dt;
		if (age > ttl)
		{
			return false;
		}
		float t = age / ttl;
		setAlpha(1 - t);
		setX(itpPos.apply(x0, x1, t));
		setY(itpPos.apply(y0, y1, t));
		setScale(itpPos.apply(s0, s1, t));
		return true;
	}

	@Override
	public void reset()
	{
		// Only age is cleared, so the other fields must be set again on each reuse.
		age = 0;
	}

	@Override
	public String toString()
	{
		return StringHelper.format("ttl: %.2f, pos: [%.2f, %.2f] > [%.2f, %.2f], scale: %.2f > %.2f", ttl, x0, y0, x1, y1, s0, s1);
	}
}
