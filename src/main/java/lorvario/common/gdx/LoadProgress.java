/*
 * Reports loading progress as the average of registered progress sources, one of which is driven
 * by bean creation timings and a frame timer. setContext registers that bean progress and listens
 * to context events: creation start times are kept in a reusable list, and beans slower than 50 ms
 * get their finish time recorded. start loads percentages saved by the previous run and posts
 * itself to advance the bar each frame. end saves the new timings scaled to 0..1 of the total
 * time, drops the working maps and completes the bar.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lorvario.common.api.info.model.InfoSet;
import lorvario.common.gdx.annotations.field.factory.GdxButtonProgram;
import lorvario.common.gdx.annotations.field.factory.GdxLabelProgram;
import lorvario.context.ContextEvent;
import lorvario.context.IContext;
import lorvario.context.annotations.Autowired;
import lorvario.context.annotations.Preferences;
import lorvario.context.reflect.annot.field.program.factory.AutowiredProgram;
import lorvario.context.reflect.annot.field.program.factory.InfoProgram;
import lorvario.context.reflect.annot.field.program.targ.BindFieldBindableProgram;
import lorvario.util.lang.Callable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.lang.value.ProgressFloat;

public class LoadProgress 
extends GenericBean 
implements Runnable, ProgressFloat 
{
	@Autowired
	public	GdxContextGame game;
	
	private long gamePreloadTime;
	
	/**
	 * Classes skipped on beforeBeanCreate; they neither raise the nesting level nor get a start
	 * time.
	 */
	private static Class[] ignoreClass = {
		AutowiredProgram.class, 
		GdxLabelProgram.class,
		InfoSet.class,
		BindFieldBindableProgram.class,
		InfoProgram.class,
		GdxButtonProgram.class
	};
	
	
	@Preferences
	public LoadProgressPrefs prefs;
	
	/**
	 * Percentages from the previous run keyed by class hash code; stays null when none were saved.
	 */
	HashMap<Integer, Float> loadedData;
	
	/**
	 * Finish timestamp per bean class recorded in this run; end turns these into saved
	 * percentages.
	 */
	HashMap<Class,Long> newCollectedData = new HashMap<Class,Long>();
	
	ClassTimeArray create = new ClassTimeArray(); 
	
	/**
	 * Nesting depth of bean creation; only depths one to five are timed.
	 */
	int level = 0;
	private long startTime;	
	
	final Callable.CP<PayloadEvent> contextEventListener = new Callable.CP<PayloadEvent>() {
		@Override
		public void call(PayloadEvent data) {
			ContextEvent t = (ContextEvent) data.getType();
			
			switch (t) {
				case beforeBeanCreate:
						Class beforeCreateClazz = (Class) data.getPayload();
						if (isClassIgnored(beforeCreateClazz))
							return;
						
						// Depth counts only non-ignored creations; past depth five the start time
						// is not stored.
						++level;	
						if (level > 5)  return; //skip deep level process
						create.put(beforeCreateClazz, System.currentTimeMillis());
					break;
				case afterInitBean:
					--level;
					// After the decrement, levels up to four match creations that ran at depth one
					// to five.
					if (level > 4) return; //skip level 
					
					Class afterInitClazz = data.getPayload().getClass();
					long create_time = create.remove(afterInitClazz);
					// remove returns -1 when no start time is pending for this class.
					if (create_time == -1) return;
					long live_time = System.currentTimeMillis();
					// Only beans taking over 50 ms from start to init are recorded, and the finish
					// time is stored; for example a start at 1000 and a finish at 1080 records
					// 1080.
					if (live_time - create_time > 50) {  //filter small time process
						beanRegisterTime(afterInitClazz, live_time);
					}
					//for notify exist data
					if (loadedData != null) {
						// A bean known from the previous run pushes the bar to its saved
						// percentage once, because the entry is removed here.
						Float value = loadedData.remove(afterInitClazz.hashCode());
						if (value != null) {
							notifyDone(value);
						}
					}
					break;
				default:
					break;
			}
		}


		private boolean isClassIgnored(Class<?> c) {
			for (Class clazz : LoadProgress.this.ignoreClass) 
				if (clazz == c) return true;
			return false;
		}


		private void beanRegisterTime(Class<? extends Object> class1, long live_time) {
			newCollectedData.put(class1, live_time);
		}
	};
	

	class ClassTimeArray extends ArrayList<ClassTime>  {
		
		/**
		 * Reuses the last slot freed by remove, found by searching for a null class, before
		 * appending a new entry.
		 */
		public void put(Class c, long time) {
			ClassTime ct = find(null);
			if (ct != null) {
				ct.c = c;
				ct.time = time;
			} else {
				ct = new ClassTime();
				ct.c = c;
				ct.time = time;
				add(ct);
			}
		}
		
		private ClassTime find(Class c) {
			// Scans from the end, so when a class has several pending entries the most recently
			// started one is found first, matching nested creation order.
			for (int i=create.size()-1; i >= 0; --i) {
				ClassTime classTime = create.get(i);
				if (classTime.c == c) return classTime;
		    }
			return null;
		}

		public long remove(Class c) {
			ClassTime ct = find(c);
			if (ct == null) return -1;
			// The class is cleared instead of deleting the entry so that put can reuse the slot.
			ct.c = null;
			return ct.time;
		}
		
	}
	
	public class ClassTime {
		Class c;
		long time;
	}
	
	
	
	@Override
	public void setContext(IContext context) {
		super.setContext(context);
		
		// Bean progress becomes one of the averaged sources; more sources can be added through
		// registerProgress.
		registerProgress(beanLoaderProgress);
		context.getEvents().addListener(contextEventListener);
	}
	
	public void registerProgress(ProgressFloat pf) {
		internalProgress.add(pf);
	}

	public void start() {
		
		// Rebuilds the hash-to-percentage map from the two parallel arrays saved by end, where
		// index i in each refers to the same bean.
		if (prefs.beanNamesHash.size > 0) {
			loadedData = new HashMap<Integer, Float>();

			for (int i = 0; i < prefs.beanNamesHash.size; i++) {
				loadedData.put(prefs.beanNamesHash.get(i), prefs.beanPercentage.get(i));
			}
			
		}
		
		startTime = System.currentTimeMillis();
		// Milliseconds between game creation and this start.
		gamePreloadTime =  startTime - game.createTime;
		
		//no stored loading time yet: estimate it from the game preload time
		if (prefs.loadingTime <= 0) prefs.loadingTime = (12 * gamePreloadTime) / 1000f;
		
	
		
		// Posting itself makes run execute on the application thread, where it keeps reposting
		// until the bar reaches 1.
		Gdx.app.postRunnable(this);
	}
	


	@SuppressWarnings("unchecked")
	public void end() {
		
		context.getEvents().removeListener(contextEventListener);

		//collect data to prefs
		prefs.beanNamesHash.clear();
		prefs.beanPercentage.clear();
		
		//scale to 1
		int appLoadingTime = (int) (System.currentTimeMillis() - startTime);
		for (Iterator<Class> iterator = newCollectedData.keySet().iterator(); iterator.hasNext();) {
			Class class1 = iterator.next();
			// Uses the float remap; for example, a bean finishing 1500 ms after start in a 3000 ms
			// load is saved as (1500 - 0) / (3000 - 0) = 0.5.
			float percentage = remap((int)(newCollectedData.get(class1) - startTime), 0f, appLoadingTime, 0f, 1f);
			prefs.beanNamesHash.add(class1.hashCode());
			prefs.beanPercentage.add(percentage);				
		}		
		// Total seconds saved here become, on the next start, the time the frame timer spreads the
		// bar over.
		prefs.loadingTime = appLoadingTime / 1000f;
		prefs.save();
		
		create.clear();
		if (loadedData != null) {
			loadedData.clear();
		}
		newCollectedData.clear();
		
		//release for gc
		newCollectedData = null;  
		create = null;
		loadedData = null;
		
		
		// Forces the bean progress to 1; notifyDone never lowers the value.
		notifyDone(1);
	}
	
    /**
     * The long version uses integer division, so fractions are truncated: remap(1, 0, 3, 0, 1)
     * gives 0.
     */
    public static long remap(long x, long min, long max, long a, long b) {
        return (b - a) * (x - min) / (max - min) + a;
    }
	
	private void notifyDone(float i) {
		// Only raises the value, so saved percentages arriving out of order never move the bar
		// back.
		if (beanLoaderProgress.value < i)
			beanLoaderProgress.value = i;
	}
	
	
	
	
	@Override
	public float getProgressValue() {
		float total = 0;
		for (ProgressFloat pf : internalProgress) {
			total += pf.getProgressValue();
		}
		
		// Plain average of all sources; with no sources 0/0 gives NaN, which is returned as 0.
		float res = total / internalProgress.size();
		
		//hack for float issue NaN
		if (Float.isNaN(res))
			return 0;
		
		//hack for float issue Infinity
		if (Float.isInfinite(res))
			return 0;
		
		return res;
	}

	
	@Override
	public float getProgressNormal() {
		return ProgressFloat.Stub.getProgressNormal(this);
	}
	
	@Override
	public float getProgressMax() {
		return 1;
	}

	@Override
	public float getProgressMin() {
		return 0;
	}
	
	/**
	 * Sources averaged by getProgressValue; setContext adds beanLoaderProgress to it.
	 */
	private ArrayList<ProgressFloat> internalProgress = new ArrayList<ProgressFloat>(2);
	
	
	
    ProgressFloat.Default beanLoaderProgress = new ProgressFloat.Default(); 
	
	
	
    public static float remap(float x, float min, float max, float a, float b) {
        return (b - a) * (x - min) / (max - min) + a;
    }
   

    
	  
	@Override
	public void run() {
		if (beanLoaderProgress.value < 1) {
			// Each frame adds delta time divided by loadingTime; for example, a 0.016 s frame with
			// loadingTime 8 adds 0.002, so the bar fills in about loadingTime seconds unless bean
			// events push it ahead.
			float deltaValue = LoadProgress.remap(Gdx.graphics.getDeltaTime(), 0, prefs.loadingTime, 0, 1);
			beanLoaderProgress.value += deltaValue;
			Gdx.app.postRunnable(this);
		}
	}


	
}
