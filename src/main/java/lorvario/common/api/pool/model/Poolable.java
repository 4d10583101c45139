package lorvario.common.api.pool.model;

import java.util.List;

/**
 * Pool queues up object and get object from queue<br/>
 * Instances of loaded from queue will have <b>fresh</b> state after was fetched from queue<br/> 
 * <b>Poolable</b> contract is to have a way to put values to <b>fresh</b> state<br/>
 */
public interface Poolable {

   /**
    * Puts object to <b>fresh</b> state<br/>
    */
   void reset();

   class Methods {
      /**
       * Resets each argument in order; a null element throws NullPointerException.
       */
      public static void reset(Poolable ... args) {
         for (Poolable p : args) {
            p.reset();
         }
      }

      public static void reset(List<? extends Poolable> args) {
         for (Poolable p : args) {
            p.reset();
         }
      }
   }
}
