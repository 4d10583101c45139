/*
 * Builds beans by opening a named resource through a StreamFactory and parsing it with a BeanIO.
 * The resource name is the bean name plus "." and the BeanIO format. The stream factory defaults
 * to IOHelper.classpathStreamFactory. beanIO must be set, through the three-argument constructor
 * or the public field, before getBean is called.
 */
package lorvario.util.io;

import java.io.InputStream;

import lorvario.common.api.io.BeanIO;
import lorvario.common.api.time.model.TimeLog;
import lorvario.util.lang.BeanFactory;
import lorvario.util.lang.GenericBean;

public class DefaultBeanFactory extends GenericBean implements BeanFactory {
   
   // fields 
   public BeanIO beanIO;

   public StreamFactory streamFactory = IOHelper.classpathStreamFactory;

   // creation 
   public DefaultBeanFactory() {
      super();
   }

   public DefaultBeanFactory(StreamFactory streamFactory) {
      super();
      this.streamFactory = streamFactory;
   }

   public DefaultBeanFactory(StreamFactory streamFactory, BeanIO beanIO) {
      super();
      this.streamFactory = streamFactory;
      this.beanIO = beanIO;
   }

   // methods 
   @Override
   public <T> T getBean(Class<T> cls, String name) {
      TimeLog.Event t = TimeLog.begin(this, "getBean", name);
      InputStream is = null;
      T bean = null;
      try {
         is = streamFactory.getInputStream(name + "." + beanIO.getFormat());
         bean = beanIO.read(cls, is);
      } catch (Exception e) {
         // When handle returns, the method returns null.
         handle(e, "getBean(%s, %s) failed", cls.getName(), name);
      } finally {
         // The finally block closes the stream and ends the timing event whether parsing succeeded
         // or not.
         IOHelper.safeClose(is);
         TimeLog.end(t);
      }
      return bean;
   }

}
