/*
 * Pool that keeps returned instances in a free array and hands out the most recently returned one,
 * creating a new instance through the factory when the array is empty. Access to free is guarded
 * by synchronizing on it. Returned entities are unbound if Bindable and reset if Poolable before
 * storage; the deprecated lock and unlock pair defers putting a locked entity until it is
 * unlocked.
 */
package lorvario.common.api.pool.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.List;

import lorvario.util.lang.Bindable;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Initializing;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.ReflectHelper;

public class FastPool<T> implements Pool<T> {

   /**
    * Static, so setting it makes _put discard returned entities in every FastPool.
    */
   public static boolean destruction;

   public Class<T> type;
   /**
    * Unordered with starting capacity 16; get and put both work at its end, giving last-in
    * first-out reuse.
    */
   public final Array<T> free = new Array<T>(false, 16);

   public String name;

   public Callable.CR<T> factory;

   public FastPool() {
   }

   @Override
   public T get() {
      T t;
      synchronized (free) {
         // Only the removal runs under the lock; creation and the callback run outside it.
         t = free.size > 0 ? free.removeIndex(free.size - 1) : null;
      }
      if (t == null) {
         t = create();
      }
      if (getCallback != null) {
         getCallback.call(t);
      }
      return t;
   }

   protected T create() {
      return factory != null ? factory.call() : ReflectHelper.newInstance(type);
   }

   @Override
   public final void put(T entity) {
      // Once a locked entity is in removed, a second put of it skips the deferral and goes
      // straight to _put.
      if (locked != null && locked.contains(entity, true) && !removed.contains(entity, true)) {
         // но чтобы не нарушать когда кто то продолжает использовать возвращенный в пул объект
         // помещаем его в removed, подразумевая что после окончания работы с ним его все таки вернут обратно в пул
         removed.add(entity);
      } else {
         _put(entity);
      }
   }

   protected void _put(T entity) {
      if (destruction)
         return;

      if (entity instanceof Bindable) {
         ((Bindable) entity).unbindSafe();
      }

      if (entity instanceof Poolable) {
         ((Poolable) entity).reset();
      }

      synchronized (free) {
         free.add(entity);
      }
   }

   @Override
   public void putAll(List<T> entities) {
      // Iterates backward, then clears the list: [a, b, c] is put as c, b, a, so the next get
      // returns a.
      for (int i = entities.size() - 1; i >= 0; --i) {
         put(entities.get(i));
      }
      entities.clear();
   }

   @Override
   public void putAll(T[] entities) {
      if (entities != null)
         for (T entity : entities) {
            put(entity);
         }
   }

   @Override
   public void putAll(Array<T> entities) {
      if (entities != null && entities.size > 0) {
         for (int i = entities.size - 1; i >= 0; i--) {
            put(entities.get(i));
         }
         entities.clear();
      }
   }

   @Override
   public void putAll(IntMap<T> entities) {
      if (entities != null && entities.size > 0) {
         for (IntMap.Entry<T> entity : entities) {
            put(entity.value);
         }
         entities.clear();
      }
   }

   @Override
   public void putAll(Iterable<T> entities) {
      for (T entity : entities) {
         put(entity);
      }
   }

   public FastPool(Class<T> type) {
      this(type, null);
   }

   /**
    * A null factory is replaced by one calling ReflectHelper.newInstance, so create's reflection
    * branch is reached only if factory is later set to null.
    */
   public FastPool(final Class<T> type, Callable.CR<T> factory) {
      if (factory == null) {
         factory = new Callable.CR<T>() {

            @Override
            public T call() {
               return ReflectHelper.newInstance(type);
            }
         };
      }
      this.type = type;
      this.factory = factory;
   }

   @Override
   public int clear() {
      synchronized (free) {
         int cleared = free.size;
         // Calls destroy on each Initializing entry before dropping them all; returns the count
         // held before clearing.
         for (int i = cleared - 1; i >= 0; i--) {
            T entity = free.get(i);
            if (entity instanceof Initializing) {
               ((Initializing) entity).destroy();
            }
         }

         free.clear();
         return cleared;
      }
   }

   @Override
   public int getSize() {
      return free.size;
   }

   @Override
   public synchronized void destroy() {
      clear();
   }

   @Override
   public void addFree() {
      T entity = create();
      synchronized (free) {
         free.add(entity);
      }
   }

   @Override
   public Class<T> getId() {
      return type;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public Callable.CR<T> getFactory() {
      return factory;
   }

   public static <T> FastPool<T> create(Class<T> type, Callable.CR<T> factory) {
      return new FastPool<T>(type, factory);
   }

   @Deprecated
   public Array<T> locked;
   @Deprecated
   public Array<T> removed;
   @Deprecated
   public Callable.CP<T> getCallback;

   @Override
   @Deprecated
   public synchronized void lock(T entity) {
      // Both lists are created together, so removed is non-null whenever locked is.
      if (locked == null) {
         locked = LangHelper.array();
         removed = LangHelper.array();
      }

      // можно заблокировать два раза
      locked.add(entity);
   }

   @Override
   public synchronized void unlock(T entity) {
      locked.removeValue(entity, true);
      int i = removed.indexOf(entity, true);
      if (i != -1) {
         removed.removeIndex(i);
         put(entity);
      }
   }

   @Override
   public boolean contains(T entity) {
      return free.contains(entity, true);
   }

}
