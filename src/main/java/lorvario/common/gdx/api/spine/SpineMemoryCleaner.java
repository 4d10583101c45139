/*
 * Memory-cleanup hook that asks SpineApi to unload animations and logs the unloaded count at debug
 * level.
 */
package lorvario.common.gdx.api.spine;

import lorvario.context.annotations.Autowired;
import lorvario.util.system.AbstractMemoryCleanup;

public class SpineMemoryCleaner extends AbstractMemoryCleanup {

    @Autowired
    public SpineApi spineApi;

    public SpineMemoryCleaner() {
    }

    @Override
    public void cleanMemory() {
	int count = spineApi.unloadAnimations();
	if (log.isDebugEnabled()) {
	    log.debug("unloadAnimations():%d", count);
	}
    }
}
