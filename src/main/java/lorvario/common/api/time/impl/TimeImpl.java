/*
 * Keeps a scaled clock that can be bound to a parent Time and advanced by the parent's dt. Each
 * update multiplies the incoming step by multiplier, and does nothing while paused or while the
 * multiplier is zero. Without a fixed step, it advances time by the scaled step once. When fixedDt
 * is a number, it accumulates the step and advances in whole fixed steps instead. Listeners are
 * notified after each step, so whatever is bound to this clock is driven from here.
 */
package lorvario.common.api.time.impl;

import lorvario.common.api.time.model.Time;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Holder;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.Listeners;
import lorvario.util.lang.value.MFloatHolder;

public class TimeImpl extends BindableImpl<Time> implements Time, Time.Listener
{
	/**
	 * Scaled time not yet spent on a fixed step, carried between updates; it is below fixedDt
	 * after each update.
	 */
	public float deltaBuffer;
	public float dt;
	public float time;
	final Holder<Boolean> paused = new Holder.Impl<Boolean>(Boolean.FALSE);
	public final transient Listeners<Time.Listener> listeners = Listeners.create();
	final MFloatHolder multiplier = new MFloatHolder(1f);
	/**
	 * NaN means no fixed step is used.
	 */
	final MFloatHolder fixedDt = new MFloatHolder(Float.NaN);

	@Override
	protected void onBind(Time bindTo)
	{
		super.onBind(bindTo);

		bindTo.addListener(this);
	}

	@Override
	protected void onUnbind(Time bindTo)
	{
		bindTo.removeListener(this);
		super.onUnbind(bindTo);
	}

	@Override
	public float getTime()
	{
		return time;
	}

	@Override
	public float getDt()
	{
		return dt;
	}

	@Override
	public float update(float t)
	{
		if (isPaused())
		{
			return time;
		}

		float f = multiplier.getFloat();
		// A zero multiplier acts like a pause: dt keeps its previous value and no listener runs.
		if (f == 0f)
		{
			return time;
		}

		dt = t * f;

		float fixed = fixedDt.getFloat();
		// Example: fixedDt 0.02 and a scaled step of 0.05 give two steps of 0.02, with about 0.01
		// left in deltaBuffer. dt reads 0.02 even when the buffer holds too little for a step.
		if (!Float.isNaN(fixed))
		{
			deltaBuffer += dt;
			dt = fixed;
			while (deltaBuffer >= fixed)
			{
				time += fixed;
				deltaBuffer -= fixed;
				onUpdate();
			}
		}
		else
		{
			time += dt;
			onUpdate();
		}
		return time;

	}

	protected void onUpdate()
	{
		try
		{
			listeners.begin();
			while (listeners.hasNext())
			{
				listeners.getNext().update(this);
			}
		}
		finally
		{
			// end is reached even if a listener throws.
			listeners.end();
		}
	}

	@Override
	public HolderView<Boolean> getPaused()
	{
		return paused;
	}

	@Override
	public void pause()
	{
		paused.set(true);
	}

	@Override
	public void resume()
	{
		paused.set(false);
	}

	@Override
	public boolean isPaused()
	{
		return paused.get();
	}

	@Override
	public synchronized void update(Time time)
	{
		update(time.getDt());
	}

	@Override
	public boolean togglePaused()
	{
		if (isPaused())
		{
			resume();
		}
		else
		{
			pause();
		}
		return isPaused();
	}

	@Override
	public void setPaused(boolean paused)
	{
		this.paused.set(paused);
	}

	@Override
	public MFloatHolder getMultiplier()
	{
		return multiplier;
	}

	@Override
	public void setTime(float time)
	{
		this.time = time;
	}

	@Override
	public MFloatHolder getFixedDt()
	{
		return fixedDt;
	}

	@Override
	public synchronized void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public boolean containsListener(Listener listener)
	{
		return listeners.contains(listener);
	}

	@Override
	public String toString()
	{
		return String.format("time=%.3f, dt=%.3f", time, dt);
	}
}
