/*
 * Keeps a list of cleaners and, when free memory drops below a threshold, runs each one that has
 * not run within its frame interval. The static check goes through a shared instance.
 */
package lorvario.util.system;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public class MemoryManager extends GenericBean {

  public static MemoryManager instance;

  /**
   * Does nothing until instance is assigned.
   */
  public static void check() {
    MemoryManager manager = instance;
    if (manager != null) {
      manager.checkMemory();
    }
  }

  /* in bytes */
  long threshold = 5 * 1024 * 1024;

  final Array<AbstractMemoryCleanup> cleaners = LangHelper.array();

  public <T extends AbstractMemoryCleanup> T addCleaner(Class<T> cleanerClass) {
    AbstractMemoryCleanup cleaner = context.getBean(cleanerClass);
    if (log.isDebugEnabled()) {
      cleaner.debug();
    }
    cleaners.add(cleaner);
    return (T) cleaner;
  }

  public synchronized void checkMemory() {
    long free = LangHelper.getMemFree();
    if (free < threshold) {
      cleanMemory();
    }
  }

  public void cleanMemory() {
    doClearMemory();
  }

  final protected void doClearMemory() {
    final long now = Gdx.graphics.getFrameId();
    for (AbstractMemoryCleanup cleaner : cleaners) {
      // With the defaults (-1, 100), a cleaner first becomes due at frame 99.
      if (now - cleaner.cleanMemoryFrame >= cleaner.minIntervalFrames) {
        if (log.isDebugEnabled()) {
          log.debug("invoking %s.cleanMemory()", cleaner.getSimpleName());
        }
        cleaner.cleanMemory();
        // Recorded after the call, so a cleaner that throws stays due.
        cleaner.cleanMemoryFrame = now;
      }
    }
  }

}
