/*
 * Timings saved from the last load, used by LoadProgress: parallel arrays of bean class hash codes
 * and the share of load time at which each bean finished, plus the total loading time in seconds.
 */
package lorvario.common.gdx;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import lorvario.util.lang.AbstractPrefs;

public class LoadProgressPrefs  
extends AbstractPrefs
{
		
	public FloatArray beanPercentage = new FloatArray();
	
	public IntArray beanNamesHash = new IntArray();

	float loadingTime = 0;
	
}
