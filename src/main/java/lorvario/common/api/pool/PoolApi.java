/*
 * Creates and tracks object pools: every pool made by createPool is added to the pools registry,
 * while getPool also keeps one shared pool per class, built on first request from the given
 * factory or the context's type factory. get and put take from and return to those shared pools,
 * and clearPools empties every registered pool, shared or not, for memory cleanup.
 */
package lorvario.common.api.pool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.pool.model.FastPool;
import lorvario.common.api.pool.model.Pool;
import lorvario.common.api.pool.model.debug.DebugPool;
import lorvario.util.lang.Callable;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryImpl;

public class PoolApi extends AbstractApi {

   final Map<Class<?>, Pool<?>> sharedPools = new HashMap<Class<?>, Pool<?>>();
   final Registry<Pool<?>> pools = new RegistryImpl<Pool<?>>();

   @SuppressWarnings({"unchecked", "rawtypes"})
   public final Callable.CRP<Object, Class> beanFactory = new Callable.CRP<Object, Class>() {

      @Override
      public Object call(Class src) {
         return PoolApi.this.get(src);
      }

   };

   public <T> Callable.CRP<T, Class<? extends T>> getBeanFactory() {
      return LangHelper.cast(beanFactory);
   }

   @Override
   public synchronized void destroy() {
      super.destroy();
      sharedPools.clear();
      pools.clear();
   }

   public RegistryView<Pool<?>> pools() {
      return cast(pools);
   }

   public synchronized <T> Pool<T> createPool(Class<T> type, Callable.CR<T> factory, String name) {
      // DebugPool is chosen only when assertions are enabled and a Gdx application exists;
      // otherwise a plain FastPool.
      FastPool<T> pool = LangHelper.isAssert() && Gdx.app != null ? new DebugPool<T>(type, factory) : new FastPool<T>(type, factory);
      pool.name = name;
      pools.add(pool);
      return pool;
   }

   public <T> Pool<T> createPool(Class<T> type, Callable.CR<T> factory) {
      return createPool(type, factory, null);
   }

   public synchronized <T> Pool<T> findPool(Class<T> type) {
      return cast(sharedPools.get(type));
   }

   public synchronized <T> Pool<T> getPool(Class<T> type, Callable.CR<T> factory) {
      Pool<T> pool = cast(sharedPools.get(type));
      if (pool == null) {
         pool = createPool(type, factory == null ? context.typeFactory(type) : factory);
         sharedPools.put(type, pool);
      }
      return pool;
   }

   public <T> Pool<T> getPool(Class<T> type) {
      return getPool(type, null);
   }

   public <T> T get(Class<T> type) {
      return getPool(type).get();
   }

   public <T> void put(T entity) {
      // The pool is looked up by entity.getClass(), so a subclass instance goes to its own shared
      // pool, not its parent's.
      Pool<T> pool = cast(getPool(cast(entity.getClass())));
      pool.put(entity);
   }

   public <T> void reset(Registry<T> registry) {
      // Walks from the end so each remove(i) takes the current last element.
      for (int i = registry.size() - 1; i >= 0; i--) {
         put(registry.remove(i));
      }
   }

   /**
    * Returns the total free entries dropped across all registered pools.
    */
   public int clearPools() {
      int cleared = 0;
      for (Pool<?> pool : pools) {
         cleared += pool.clear();
      }
      return cleared;
   }

   public <E> void putAll(Registry<E> registry) {
      while (registry.size() > 0) {
         put(registry.remove(registry.size() - 1));
      }
   }

   public <T> Array<T> getArray() {
      return get(Array.class);
   }

   public void putArray(Array<?> array) {
      // Cleared before pooling so a later getArray hands out an empty array.
      array.clear();
      put(array);
   }

}
