/*
 * Gives each thread its own Stack, created lazily on first access, so values pushed on one thread
 * are never seen by another.
 */
package lorvario.common.api.time.model;

import java.util.Stack;

import lorvario.util.lang.StringHelper;

public class StackThreadLocal<T> {
	final ThreadLocal<Stack<T>> threadLocal = new ThreadLocal();

	public static <X> StackThreadLocal<X> create() {
		return new StackThreadLocal();
	}

	public Stack<T> get() {
		Stack<T> stack = threadLocal.get();
		if (stack == null) {
			threadLocal.set(stack = new Stack());
		}

		return stack;
	}

	public void push(T value) {
		get().push(value);
	}

	/**
	 * Removes the top element whatever value is passed; java.util.Stack throws EmptyStackException
	 * if this thread's stack is empty.
	 */
	public void pop(T value) {
		Stack<T> stack = get();
		stack.pop();
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Lists the elements from bottom to top, each after a line break.
		for (T t : get()) {
			builder.append(StringHelper.EOL);
			builder.append(t);
		}

		return builder.toString();
	}
}
