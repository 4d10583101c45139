/*
 * Base for memory cleaners, each run at most once per minIntervalFrames frames.
 */
package lorvario.util.system;

import lorvario.util.lang.GenericBean;

public abstract class AbstractMemoryCleanup extends GenericBean {

  /**
   * do not clean too often
   */
  public int minIntervalFrames = 100;

  /**
   * Frame of the last run; -1 lets the first run happen early.
   */
  public long cleanMemoryFrame = -1;

  public abstract void cleanMemory();

}
