/*
 * Enum with no constants, so it has no instances.
 */
package lorvario.util.lang;

public enum VoidEnum {
    ;
}
