package lorvario.common.api.pool.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import java.util.List;

import lorvario.util.lang.Callable;
import lorvario.util.lang.IdAware;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;

/**
 * Pool of java instances with single type<br/>
 */
public interface Pool<T> extends IdAware<Class<T>> {

   /**
    * In FastPool this reuses a free instance or creates a new one. Instances handed out are not
    * tracked.
    */
   T get();

   /**
    * put entity to pool - the first and obvious pool interface method<br/>
    */
   void put(T entity);

   /**
    * putAll entity to pool - the first and obvious pool interface method<br/>
    */
   void putAll(Iterable<T> entities);

   /**
    * putAll entities to pool - the first and obvious pool interface method<br/>
    */
   void putAll(List<T> entities);

   /**
    * putAll entities to pool - the first and obvious pool interface method<br/>
    */
   void putAll(T[] entities);

   /**
    * putAll entities to pool - the first and obvious pool interface method<br/>
    */
   void putAll(Array<T> entities);

   /**
    * putAll entities to pool - the first and obvious pool interface method<br/>
    */
   void putAll(IntMap<T> entities);

   /**
    * forcible remove all free entities from the pool<br/>
    * @return removed entitites count
    */
   int clear();

   /**
    * clear pool and call entity's destructors<br/>
    */
   void destroy();

   /**
    * @return the entity count that can be quickly retrieved from the pool (without additional costs)
    * @see #addFree()
    */
   int getSize();

   /**
    * Initiate immediate creation of additional new entity in Pool<br/>
    * added new entity will be added to <code>free</code> entity collection<br/>
    * @see #getSize()
    */
   void addFree();

   Callable.CR<T> getFactory();

   String getName();

   /**
    * Check if entity is contains in the pool<br/>
    */
   boolean contains(T entity);

   /**
    * <code>lock</code> method specifies that corresponding object
    * should not be stored in the pool while it is locked:
    * putting a locked object is deferred until it is unlocked
    */
   void lock(T entity);

   /**
    * The reverse operation to lock method
    */
   void unlock(T entity);

   /**
    * Tool class converting registry changes into pool changes 
    *
    */
   class RegistryAdapter<T> {
      /**
       * Every entity removed from the registry is put back into the pool. The adapter holds no
       * other state.
       */
      public RegistryAdapter(RegistryView<T> reg, final Pool<T> p) {
         reg.addListener(new RegistryListener.Adapter<T>() {
            @Override
            public void afterRemove(RegistryView<T> registry, T entity, int id) {
               p.put(entity);
            }
         });

      }

      public static <T> RegistryAdapter<T> create(RegistryView<T> reg, final Pool<T> p) {
         return new RegistryAdapter<T>(reg, p);
      }

   }

}
