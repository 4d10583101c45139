/*
 * Memory cleanup hook that empties every pool registered in PoolApi and, when debug logging is on,
 * logs how many free entries were dropped.
 */
package lorvario.common.api.pool;

import lorvario.context.annotations.Autowired;
import lorvario.util.system.AbstractMemoryCleanup;

public class PoolMemoryCleaner extends AbstractMemoryCleanup {

   @Autowired
   public PoolApi poolApi;

   @Override
   public void cleanMemory() {
      int cleared = poolApi.clearPools();
      if (log.isDebugEnabled()) {
         log.debug("clearPools():%d", cleared);
      }
   }

}
