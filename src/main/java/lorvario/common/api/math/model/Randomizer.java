package lorvario.common.api.math.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lorvario.common.api.pool.PoolApi;
import lorvario.util.lang.Filter;
import lorvario.util.lang.Func;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;

public class Randomizer{

	/**
	 * This is a shared instance, so every caller draws from the same Random.
	 */
	public final static Randomizer INSTANCE = new Randomizer();

	public Random random = new Random();

	public Randomizer() {
		
	}
	
	/**
	 * The same seed gives the same sequence of values.
	 */
	public Randomizer(long seed) {
		seed(seed);
	}
	
	public int randomInt(int min, int max, boolean maxIncluded) {
		// Example: min 2, max 5 gives 2..5 when maxIncluded and 2..4 otherwise. Random.nextInt
		// throws when extent is not positive.
		int extent = max - min + (maxIncluded ? 1 : 0);
		return random.nextInt(extent) + min;
	}
	
	public int randomInt(int min, int max) {
		return randomInt(min,max,false);
	}
	
	/**
	 * Random value generator
	 * @param p if p.length>1 parameter p is interpreted as min & max 
	 * otherwise  p are min & min 
	 * @param addMax if p.length>1 then addMax flag say if it need to be included in interval
	 * otherwise param unused
	 */
	public int randomInt(int[] p, boolean addMax) {
		final int min = p[0];
		// With one element, min is also used as max, and max is always included.
		return randomInt(min, p.length>1?p[1]:min, p.length>1?addMax:true);
	}

	public int randomInt(int[] p) {
		return randomInt(p,false);
	}

	
	/**
	 * @param min the minimum fetched value
	 * @param max the maximum - round valueExclusive
	 * @return a random float value between min and max
	 */
	public float randomFloat(float min, float max) {
		return random.nextFloat() * (max - min) + min;
	}
	
	public float randomFloat(float max) {
		return random.nextFloat() * max;
	}

	public float randomFloat() {
		return random.nextFloat();
	}
	
	public float randomFloat(float[] p) {
		final float min = p[0];
		return randomFloat(min, p.length>1?p[1]:min);
	}

	public int randomInt(int maxExclusive) {
	    // Zero returns 0 instead of reaching nextInt, which throws for a bound of 0. A negative
	    // bound still throws.
	    if(maxExclusive==0) 
	    	return 0;
		return random.nextInt(maxExclusive);
	}

	/**
	 * @param e enum class
	 */
	public <T extends Enum<?>> T randomValue(Class<T> e) {
		T[] v = e.getEnumConstants();
		return v[randomInt(v.length)];
	}

	/** {@link #randomWeightedIndex(float[])}
	 */ 
	public int randomWeightedIndex(FloatArray elements) {
		return randomWeightedIndex(elements.items, elements.size);
	}

	/**
	 * the weights are relative probabilities that the event at index 
	 * will occur
	 *
	 */
	public int randomWeightedIndex(float[] weights) {
		return randomWeightedIndex(weights, weights.length);
	}
	
	public int randomWeightedIndex(float[] weights, int count) {
		float r = 0;
		
		// calculate total weight 
		for (int i = 0; i < count; i++){
			r +=  weights[i];
		}
		
		// Example: weights {1,3} give a total of 4. With r = 2.5, index 0 fails, r drops to 1.5,
		// and index 1 is chosen. A count of 0 ends with -1.
		r = randomFloat(r);		
		for (int i = 0; i < count; i++) {
			float f = weights[i];
			if (r <= f){
				return i;
			}
			r -= f;
		}
		
		// Float rounding can leave r above the last weight, so the first positive weight is used
		// instead.
		if (count>0){
			for (int i = 0; i < count; i++) {
				float f = weights[i];
				if (f>0){
					return i;
				}
			}
		}
		
		return -1;
	}

	
	/**
	 * Random element from collection 
	 * @param f - weight of an element
	 */
	public <T> T randomWeightedElement(Iterable<T> elements, Func.F1<T> f, Filter<T> filter) {
		// The weights are summed in a separate pass. Both passes must see the same order and
		// filter results, or the method may return null.
		float rand = getRandomWeight(elements,f, filter);
				
		// algo
		for (T entry : elements) {
			if (filter!=null&&!filter.accept(entry)){
				continue;
			}
			float weight = f.eval(entry);
			if (rand<=weight){
				return entry;
			}
			rand-=weight;
		}

		
		return null;
	}
	
	public <T> T randomWeightedElement(Registry<T> elements, Func.F1<T> f, Filter<T> filter) {
		float rand = getRandomWeight(elements,f, filter);
				
		// algo
		Iterator<T> iter = elements.iterator();
		while (iter.hasNext()) {
			T entry = iter.next();
			if (filter!=null&&!filter.accept(entry)){
				continue;
			}
			float weight = f.eval(entry);
			if (rand<=weight){
				// Called before the early return because iteration stops before hasNext turns
				// false.
				elements.terminateIterator(iter);
				return entry;
			}
			rand-=weight;
		}

		
		return null;
	}
	
	/**
	 * first we calculate rand weight 
	 */
	private <T> float getRandomWeight(Iterable<T> elements,Func.F1<T> f,Filter<T> filter){
		float sumWeight = 0;
		
		// first calculate sum weight
		for (T entry : elements) {
			if (filter!=null&&!filter.accept(entry)){
				continue;
			}

			sumWeight += f.eval(entry);
		}

		return randomFloat(sumWeight);		
	}
	

	public <T> T randomWeightedElement(Iterable<T> elements, Func.F1<T> f) {
		return randomWeightedElement(elements, f, null);
	}
	
	/**
	 * Get Random entity 
	 */
	public <T> T randomElement(List<T> elements) {
		if (LangHelper.isEmpty(elements)) {
			return null;
		}
		return elements.get(randomInt(elements.size()));
	}

	public <T> T randomElement(RegistryView<T> elements) {
		int size = elements.size();
		if (size==0){
			return null;
		}
		return elements.get(randomInt(size));
	}

	public <T> T randomElement(T[] elements) {
		if (LangHelper.isEmpty(elements)) {
			return null;
		}
		return elements[randomInt(elements.length)];
	}

	/**
	 * @param removed if true then remove random element after get
	 */
	public <T> T randomElement(Array<T> array, boolean removed) {
		if (array == null || array.size == 0){
			return null;
		}

		int index = randomInt(array.size);
		T result = array.get(index);
		if (removed) {
			array.removeIndex(index);
		}

		return result;
	}

	public <T> T randomElement(Array<T> array) {
		return randomElement(array, false);
	}

	public <T> T randomElementRemove(Array<T> array) {
		return randomElement(array, true);
	}
	
	public <T> T randomElement(Map<?, T> map){
		int size = map.size();
		if (size > 0) {
			int index = randomInt(size);
			for (Map.Entry<?, T> e:map.entrySet()) {
				// The pre-decrement means index 0 selects the first entry.
				if (--index < 0) {//found
					return e.getValue();
				}
			}
			
		} 
		return null;		
	}

	/**
	 * Select Random Element with filter 
	 * @param all - source collection 
	 * @param filter - assert elements to add to candidates collections
	 */
	public <T> T randomElement(Iterable<T> all, Filter<T> filter, PoolApi cdm) {
		// gets elements passed the parameter
		Array<T> candidates = cdm.getArray();
		
		for (T t : all) {
			if (filter.accept(t)) {
				candidates.add(t);
			}
		}
		
		T res = randomElement(candidates);

		// res is read before the borrowed array goes back to the pool.
		cdm.putArray(candidates);
		
		return res;
	}


	/**
	 * Procent 
	 * @param probability - probability is mthod invoke return true  
	 */
	public boolean randomBoolean(float probability) {
		// The draw lies in [0,1), so a probability of 1 always gives true.
		return randomFloat(1f) <= probability;
	}
	
	public boolean randomBoolean() {
		return randomFloat(1f) <= .5f;
	}
	
	public <T> T randomElement(ObjectMap<?,T> objectMap) {
		// An empty map gives randomInt(0) = 0 and finds no value, so the result is null.
		int index = randomInt(objectMap.size);		
		for (T t : objectMap.values()) {
			if (--index<0){
				return t;				
			}			
		}
		
		return null;
	}

	public int randomElement(IntArray array) {
		return array.get(randomInt(array.size)); 
	}

	public int randomElement(int[] array) {
		return array[randomInt(array.length)];
	}

	public void seed(long seed) {
		random.setSeed(seed);
	}

	// RANDOMIZATION
	public <T> void shuffle(List<T> list) {
		for (int i=list.size()-1;i>=0;i--){
			// j is drawn from 0..i, so every element may stay or swap with a lower one. At i
			// = 0, randomInt(1) returns 0.
			int j = randomInt(i+1);
			T t = list.get(i);
			list.set(i,list.get(j));
			list.set(j,t);
		}
	}
	
	public <T> void shuffle(Array<T> list) {
		T[] items = list.items;
		for (int i=list.size-1;i>=0;i--){
			int j = randomInt(i+1);
			T t = items[i];
			items[i] = items[j];
			items[j] = t;
		}
	}
	
	public char randomChar() {
		// 'z'+1 is the exclusive bound, so the result is in 'a'..'z'.
		return (char)randomInt('a', 'z'+1);
	}

}
