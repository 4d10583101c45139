/*
 * Single-character predicate; the parser's skip loop advances while it accepts.
 */
package lorvario.util.xpr;

public interface CharFilter {
	boolean accept(char c);
}
