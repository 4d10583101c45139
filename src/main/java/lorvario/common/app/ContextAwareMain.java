package lorvario.common.app;

import java.util.Properties;

import lorvario.context.reflect.ReflectionContext;
import lorvario.context.reflect.annot.AbstractAnnotationManager;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.BeanFactory;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

/**
 * Cool way to start application!
 *
 */
public abstract class ContextAwareMain extends GenericBean {

	/**
	 * Holds the instance built by createApp; each createApp call replaces it.
	 */
	protected static ContextAwareMain app;

	public static final String PARAM_CONTEXT_RESOURCE = "context";

	public static final String PARAM_PREFERENCES_PATH = "preferences";

	/**
	 * Array of command line arguments sent to the main method
	 */
	public static String[] args;

	public  long initTime;
	
	/**
	 * Main method which start LorvaRio application
	 */
	public static void main(String[] args) {
		// An explicit Main-Class system property wins; otherwise the class is taken from the
		// launcher command line.
		String mainClass = System.getProperty("Main-Class");
		if (mainClass == null) {
			mainClass = System.getProperty("sun.java.command");
			//strip arguments following the main class or jar name
			int space = mainClass.indexOf(' ');
			if (space != -1) {
				mainClass = mainClass.substring(0, space);
			}
		}
		// When started with -jar, the command holds the jar path, so the class name is read from
		// the loaded manifests instead.
		if (mainClass.endsWith(".jar")) { //run -jar for extract from manifest
			//first manifest declaring Main-Class wins
			for (Properties manifest : IOHelper.loadManifests()) {
				mainClass = manifest.getProperty("Main-Class");
				if (mainClass != null) {
					break;
				}
			}
		}
		// The class must extend ContextAwareMain and have a no-arg constructor for createApp.
		Class<? extends ContextAwareMain> mainClazz = 
				ReflectHelper.getClass(mainClass);
		createApp(mainClazz, args);

	}

	/**
	 * Create application for specific context aware main class  
	 */
	protected static void createApp(Class<? extends ContextAwareMain> appClass, String... args) {
		try {
			// Args are stored before init because init reads them from the static field; any
			// failure goes to LangHelper.handleRuntime.
			app = appClass.newInstance();
			ContextAwareMain.args = args;
			app.init();
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
	}

	/**
	 * Application properties parsed from command line
	 */
	protected Properties properties = new Properties();
	
	
	

	/**
	 * Get default context location. 
	 * Base implementation get context location from properties key "context"
	 */
	@SuppressWarnings("nls")
	public String getContextResource() {
		return properties.getProperty(PARAM_CONTEXT_RESOURCE);
	}

	/**
	 * Initiates application properties, and other configurations  
	 */
	@SuppressWarnings("nls")
	@Override
	public void init() {
		super.init();
		initTime = systime();
		
		String[] args = ContextAwareMain.args;
		// With null args the initial empty properties stay, so getContextResource returns null.
		if (args != null) {
			properties = StringHelper.parseCommandLineArgs(args);
		}

		// Created after parsing so that a "context" argument decides the resource.
		context = ReflectionContext.create(
				getConextBeanFactory(), getContextResource());


		//invoke some operations after all context was loaded
		//but before injection and other context aware operations will be executed 
		contextCreateAfter();

		//apply context annotations, like Autowired, Init and other
		context.getBean(AbstractAnnotationManager.class).process(this);

	}

	
	/**
	 * Elapsed time since init, in systime units.
	 */
	public long getProcessTime() {
		return systime() - initTime;
	}

	
	/**
	 * a kind of event for successful context creation. for override purpose
	 */
	protected void contextCreateAfter() {
	}

	/**
	 * Get bean factory by which context will be created
	 */
	protected abstract BeanFactory getConextBeanFactory();

}
