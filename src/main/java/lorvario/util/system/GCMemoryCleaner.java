/*
 * Cleaner that requests garbage collection, then pauses via LangHelper.sleep.
 */
package lorvario.util.system;

import lorvario.util.lang.LangHelper;

public class GCMemoryCleaner extends AbstractMemoryCleanup {
  @Override
  public void cleanMemory() {
    System.gc();
    LangHelper.sleep(100L);
  }
}
