/*
 * Gives every requested name the same log, created on first request, and fixes the default
 * priority at WARN.
 */
package lorvario.util.log;

/**
 * {@link LogFactory} implementation that shares a single log for all names.
 */
public class ProductionLogFactory extends LogFactory {

    Log log;

    @Override
    public void init() {
        super.init();
        // Overrides any logDefaultPriority system property read by super.init.
        defaultPriority = LogPriority.WARN;
    }

    @Override
    protected synchronized Log getLogByName(String name) {
        if (log == null) {
            // The shared log is named "prod", so suffix rules match against that name.
            log = createLog("prod");
        }
        return log;
    }

}
