/*
 * Builds settings objects by creating an instance of a class and filling its fields from
 * properties whose keys start with a prefix. By default the prefix is the class's simple name plus
 * a dot. The properties can come from system properties or parsed command line arguments.
 * writeSystemProperty writes keys that a later default-prefix load of the same class picks up.
 */
package lorvario.util.system;

import java.util.Properties;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

/**
 * initialize from system properties, properties or command line arguments
 */
public class GenericSettings extends AbstractPrefs {

  /**
   * The cut index comes from getName but is applied to the canonical name, so nested classes keep
   * their outer name: a.b.Outer$In gives "Outer.In.".
   */
  public static <T extends GenericSettings> String getPrefix(Class<T> type) {
    String s = type.getCanonicalName();
    int k = type.getName().lastIndexOf('.');
    s = s.substring(k + 1);
    s += ".";
    return s;
  }

  public String getPrefix() {
    return getPrefix(getClass());
  }

  public static <T extends GenericSettings> T loadSettings(Class<T> type,
          Properties properties, String prefix) {
    GenericSettings bean = (GenericSettings) ReflectHelper.newInstance(type);
    // A null prefix falls back to the class-derived one; the two-argument loadSystemSettings below
    // does not.
    if (prefix == null) {
      prefix = bean.getPrefix();
    }
    ReflectHelper.injectFields(bean, properties, prefix);
    return (T) bean;
  }

  public static <T extends GenericSettings> T loadSystemSettings(
          Class<T> aimClass) {
    return loadSettings(aimClass, System.getProperties(), null);
  }

  public static <T extends GenericSettings> void loadSystemSettings(T o,
          String prefix) {
    ReflectHelper.injectFields(o, System.getProperties(), prefix);
  }

  public static <T extends GenericSettings> void writeSystemProperty(
          Class<T> type, String id, String value) {
    System.setProperty(getPrefix(type) + id, value);
  }

  public static <T extends GenericSettings> T loadCliSettings(Class<T> type,
          String[] args, String prefix) {
    return loadSettings(type, StringHelper.parseCommandLineArgs(args), prefix);
  }

  public void load(Properties props) {
    ReflectHelper.injectProperties(this, props);
  }

}
