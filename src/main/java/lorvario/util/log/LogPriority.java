/*
 * Severity levels in rising order; Log.isEnabled and the LogFactory page both rely on these
 * ordinals.
 */
package lorvario.util.log;

/**
 * Priority enumeration for {@link Log}
 */
public enum LogPriority {

    DEBUG, INFO, WARN, ERROR, FATAL

}
