/*
 * Contract that returns an object of the given type, selected by name.
 */
package lorvario.util.lang;

public interface BeanFactory {

    <T> T getBean(Class<T> type, String name);

}
