/*
 * A thread factory that names each new thread with the prefix plus a counter. The AtomicInteger
 * keeps the numbers unique even when threads are created concurrently; for example, prefix "io-"
 * gives "io-1", then "io-2".
 */
package lorvario.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix + n, n counting from 1 per factory, so a thread dump shows the owner.
 */
public class PrefixedThreadFactory implements ThreadFactory {

	final String prefix;

	final AtomicInteger count = new AtomicInteger();

	public PrefixedThreadFactory(String prefix) {
		super();
		this.prefix = prefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, prefix + count.incrementAndGet());
	}
}
