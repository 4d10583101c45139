/*
 * Serializable message data for one locale: hashed keys and their values.
 */
package lorvario.common.api.local;

import lorvario.util.lang.AbstractIdEntity;

/**
 * Contains message key hashes and messages for one locale
 */
public class MessagesInfo extends AbstractIdEntity {

    public int[] aliases;

    /**
     * Hashes of message keys
     */
    public int[] keyHashes;

    /**
     * Transient, so standard Java serialization leaves it out, unlike keyHashes.
     */
    public transient String[] keys;

    public String[] values;

    public String locale;

}
