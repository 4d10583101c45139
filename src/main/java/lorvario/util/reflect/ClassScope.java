package lorvario.util.reflect;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class: you can make an instance of it in a JVM and than, before the
 * shutdown you get the class listing of that JVM loaded by either the system
 * classloader or by the classloader of the instance.
 */
public class ClassScope implements Runnable {
	private static final Class<?>[] EMPTY_CLASS_ARRAY = {};

	/**
	 * A {@link Field} that holds a {@link Vector} instance that contains all
	 * classes loaded by a {@link ClassLoader} instance.
	 */
	private static final Field CLASSES_VECTOR_FIELD;

	/**
	 * The Throwable caught while resolving {@link #CLASSES_VECTOR_FIELD}, if
	 * any.
	 */
	private static final Throwable CVF_FAILURE;

	/**
	 * A {@link CallerResolver} instance used to get the caller class context.
	 */
	private static final CallerResolver CALLER_RESOLVER;

	/**
	 * The Throwable caught while creating {@link #CALLER_RESOLVER}, if any.
	 */
	private static final Throwable CR_FAILURE;

	static {
		// Temporaries with finally assign each final field exactly once whatever fails. The
		// failure is kept and attached as the cause later, so loading ClassScope never fails here.
		Field classesVectorField = null;
		Throwable cvfFailure = null;
		try {
			// Reads the private "classes" field of ClassLoader. Any other field type counts as
			// unavailable, and so does a thrown lookup or access error, which leaves the field
			// null.
			classesVectorField = ClassLoader.class.getDeclaredField("classes");
			if (classesVectorField.getType() != Vector.class)
				throw new RuntimeException(
						"not of type java.util.Vector: "
								+ classesVectorField.getType().getName());
			classesVectorField.setAccessible(true);
		} catch (Throwable t) {
			cvfFailure = t;
		} finally {
			CLASSES_VECTOR_FIELD = classesVectorField;
			CVF_FAILURE = cvfFailure;
		}

		CallerResolver callerResolver = null;
		Throwable crFailure = null;
		try {
			// Creating a SecurityManager subclass may throw on some runtimes. Catching it leaves
			// only getCallerClassLoaderTree unusable.
			callerResolver = new CallerResolver();
		} catch (Throwable t) {
			crFailure = t;
		} finally {
			CALLER_RESOLVER = callerResolver;
			CR_FAILURE = crFailure;
		}
	}

	/**
	 * @param cl
	 *            The classloader who's classes you want to get a list for. Must
	 *            not be <code><b>null</b></code>.
	 * @return An array of the classes loaded by <code>cl</code>. It may be
	 *         empty.
	 * @throws IllegalArgumentException
	 *             if <code>cl</code> is <code><b>null</b></code>.
	 * @throws RuntimeException
	 *             if the classes field of the classloader can't be accessed in
	 *             this JRE.
	 */
	public static Class<?>[] getLoadedClasses(ClassLoader cl) {
		if (cl == null) {
			throw new IllegalArgumentException("null input: " + "loader");
		}
		if (CLASSES_VECTOR_FIELD == null) {
			throw new RuntimeException(
					"ClassScope::getLoadedClasses() cannot be used in this JRE",
					CVF_FAILURE);
		}

		try {
			// The unchecked cast is backed by the Vector type check done at static init.
			Vector<Class<?>> clv = (Vector<Class<?>>) CLASSES_VECTOR_FIELD
					.get(cl);
			if (clv == null)
				return EMPTY_CLASS_ARRAY;

			// Vector.toArray() is synchronized
			synchronized (clv) {
				// Holding the vector's own lock keeps size() and toArray() consistent. A class
				// loaded in between could otherwise make toArray allocate a new array while this
				// one is returned.
				Class<?>[] cls = new Class<?>[clv.size()];
				clv.toArray(cls);
				return cls;
			}
		} catch (IllegalAccessException iae) {
			// An access failure is reported and treated as an empty listing, not thrown.
			iae.printStackTrace(System.out);
		}

		return EMPTY_CLASS_ARRAY;
	} // getLoadedClasses

	/**
	 * Returns all classes loaded directly by all classloaders present in
	 * <code>loaders</code>. Does not resolve entire hierarchies of
	 * classloaders.
	 * 
	 * @param loaders
	 *            An array of classloaders that will be processed. Must not be
	 *            <code><b>null</b></code>. Individual entries may be
	 *            <code><b>null</b></code>.
	 * @return An array containing the classes that are already loaded by class
	 *         loaders in <code>loaders</code>. May be empty.
	 * @throws IllegalArgumentException
	 *             if <code>loaders</code> is <code><b>null</b></code>.
	 * @throws RuntimeException
	 *             if the classes field of the classloader can't be accessed in
	 *             this JRE.
	 */
	public static Class<?>[] getLoadedClasses(ClassLoader[] loaders) {
		if (loaders == null) {
			throw new IllegalArgumentException("null input: " + "loaders");
		}

		// Duplicates are kept when loaders share classes or repeat; run() drops repeated names.
		final List<Class<?>> allClasses = new LinkedList<Class<?>>();

		for (int i = 0; i < loaders.length; ++i) {
			// Null entries are skipped because the single-loader overload throws on null.
			if (loaders[i] != null) {
				Class<?>[] classes = getLoadedClasses(loaders[i]);
				allClasses.addAll(Arrays.asList(classes));
			}
		}

		Class<?>[] ret = new Class<?>[allClasses.size()];
		allClasses.toArray(ret);
		return ret;
	} // getLoadedClasses

	/**
	 * Resolves the classloaders of the caller methods. Every classloader is
	 * included in the result together with all of its parents.
	 * 
	 * @return The classloaders of the callers and their parents.
	 * @throws RuntimeException
	 *             if the caller class context can't be resolved in this JRE.
	 */
	public static ClassLoader[] getCallerClassLoaderTree() {
		if (CALLER_RESOLVER == null) {
			throw new RuntimeException(
					"Class<?>Scope::getCallerClassLoaderTree() cannot be used in this JRE",
					CR_FAILURE);
		}

		final Class<?>[] callStack = CALLER_RESOLVER.getClassContext();
		// The set merges loaders shared by several frames, so the result order is unspecified.
		final Set<ClassLoader> loaders = new HashSet<ClassLoader>();

		// [0]=CallerResolver, [1]=ClassScope, [2]=real caller, [3]=his caller ...
		for (int i = 2; i < callStack.length; ++i) {
			// Adds each caller's loader with its whole parent chain. Classes with a null loader
			// add nothing.
			getClassLoaderTree(callStack[i], loaders);
		}

		ClassLoader[] ret = new ClassLoader[loaders.size()];
		return loaders.toArray(ret);
	} // getCallerClassLoaderTree

	/**
	 * @param cls
	 *            The class to get answer for. Must not be
	 *            <code><b>null</b></code>.
	 * @return An {@link URL} instance representing where the class
	 *         <code>cls</code> was loaded from. If the class was loaded from a
	 *         jar/zip archive then it is a jar URL of the class entry, if it was
	 *         loaded from a directory then it is the URL of the class file.
	 * @throws IllegalArgumentException
	 *             if <code>cls</code> is <code><b>null</b></code>.
	 */
	public static URL getClassLocation(Class<?> cls) {
		if (cls == null) {
			throw new IllegalArgumentException("null input: " + "cls");
		}

		URL result = null;
		// For example, a.b.C$D maps to a/b/C$D.class, the entry name inside a jar or directory.
		final String clsAsResource = cls.getName().replace('.', '/')
				.concat(".class");

		final ProtectionDomain pd = cls.getProtectionDomain();
		// guard against a null protection domain
		if (pd != null) {

			CodeSource cs = pd.getCodeSource();
			// 'cs' can be null depending on the classloader behavior
			if (cs != null)
				result = cs.getLocation();

			if (result != null) {
				// Convert a code source location into
				// a full class file location
				// for some common cases
				if ("file".equals(result.getProtocol())) {
					try {
						// For example, file:/lib/x.jar becomes jar:file:/lib/x.jar!/a/b/C.class.
						if (result.toExternalForm().endsWith(".jar")
								|| result.toExternalForm().endsWith(".zip")) {
							result = new URL("jar:".concat(result
									.toExternalForm()).concat("!/")
									.concat(clsAsResource));
						} else if (new File(result.getFile()).isDirectory()) {
							// Relative resolution, so a directory URL ending in '/' yields
							// file:/classes/a/b/C.class. For a malformed URL the plain code source
							// location is kept.
							result = new URL(result, clsAsResource);
						}
					} catch (MalformedURLException ignore) {
					}
				}
			}
		}

		// Reached when there is no protection domain, code source or location. A null loader falls
		// back to system resources.
		if (result == null) {
			// Try to find 'cls' definition as a resource
			final ClassLoader clsLoader = cls.getClassLoader();

			result = clsLoader != null ? clsLoader.getResource(clsAsResource)
					: ClassLoader.getSystemResource(clsAsResource);
		}

		return result;
	} // getClassLocation 

	/**
	 * Adds the classloader of <code>cls</code> to <code>loaders</code> and
	 * adds parents of that classloader until a null parent is encountered.<br>
	 * No-op if any input is null.
	 * 
	 * @param cls
	 *            Class to analyze and inlcude in the result.
	 * @param loaders
	 *            A live set to place classloaders in cls's hierarchy.
	 */
	private static void getClassLoaderTree(Class<?> cls, Set<ClassLoader> loaders) {
		if (cls != null && loaders != null) {
			ClassLoader currCl = cls.getClassLoader();
			// The chain ends at a null parent.
			while (currCl != null) {
				loaders.add(currCl);
				currCl = currCl.getParent();
			}
		}
	} // getClassLoaderTree

	/**
	 * Whether to include anonymous inner classes in the listing of the entries.
	 * Default is true.
	 */
	public boolean listAnonymousClasses = true;

	/**
	 * String written before the listing.
	 */
	public String listPrefix;

	/**
	 * String written after the listing.
	 */
	public String listSuffix;

	/**
	 * The name of a file to place the listing output to. Default is
	 * <code><b>null</b></code> , ie System.out.
	 */
	public String listToFile;

	/**
	 * Suffix appended to the include "name" of each class when listing as ant
	 * includes. Default is ".class".
	 */
	public String includeNameSuffix = ".class";

	/**
	 * Whether to write the output of list as an ant include list or not.
	 * Default is false.
	 */
	public boolean listAsAntInclude;

	/**
	 * The string to be used as regex for filtering classes out of the result
	 * set.
	 */
	public String listExcludeRegex;

	/**
	 * The compiled regex defined -if any- by listExcludeRegex.
	 */
	private Pattern listExcludePattern;

	public boolean listClassesOnShutdown;

	/**
	 * Lists the classes loaded by the system classloader and by the
	 * classloader of this instance.
	 */
	@Override
	public void run() {

		List<String> nameList = null;

		try {

			// Both entries may be the same loader, which lists each class twice. The contains
			// check keeps one name per class.
			final ClassLoader[] clArray = {
					ClassLoader.getSystemClassLoader(),
					getClass().getClassLoader() };
			final Class<?>[] loadedClasses = getLoadedClasses(clArray);
			nameList = new ArrayList<String>(loadedClasses.length);
			for (Class<?> cls : loadedClasses) {
				final String name = cls.getName();
				if (!nameList.contains(name)
						&& (listAnonymousClasses || !cls.isAnonymousClass())) {
					nameList.add(name);
				}
			}
			// Sorted so that repeated runs produce comparable listings.
			Collections.sort(nameList);
			writeList(nameList);
		} catch (Exception ex) {
			// Runs in the shutdown hook thread, where no caller could handle the exception, so it
			// is only printed.
			ex.printStackTrace();
		}
	} // run

	/**
	 * Writes the listing into a file or to System.out.
	 * 
	 * @param clzs
	 *            A list of names of classes to list.
	 * @throws FileNotFoundException
	 *             if <code>listToFile</code> can't be written to.
	 */
	private void writeList(List<String> clzs) throws FileNotFoundException {
		// Standard output unless listToFile is set. PrintWriter(String) creates or truncates the
		// file, or throws FileNotFoundException.
		PrintWriter pri = new PrintWriter(System.out); // default sink

		if (listToFile != null) {
			pri = new PrintWriter(listToFile);
		}

		if (listPrefix != null) {
			pri.print(listPrefix);
		}

		// Regex-related initializations
		if (listExcludeRegex != null) {
			// Recompiled on every call. matches() needs the whole name to match, so "java\..*"
			// excludes java.lang.String while "java" alone excludes nothing.
			listExcludePattern = Pattern.compile(listExcludeRegex);
		}
		for (String name : clzs) {
			// check if not in filter list
			if (listExcludePattern != null) {

				Matcher matcher = listExcludePattern.matcher(name);
				if (matcher.matches()) {
					continue;
				}
			}

			if (listAsAntInclude) {
				// Write out include's name
				String includeName = name.replace('.', '/') + includeNameSuffix;
				pri.println("<include name=\"" + includeName + "\"/>");
			}
			// do not write class names as ant entries
			else {
				pri.println(name);
			}
		}

		if (listSuffix != null) {
			pri.print(listSuffix);
		}

		// Always flushed, but only the file writer is closed so System.out stays open.
		pri.flush();
		if (listToFile != null) {
			pri.close();
		}
	}

	/**
	 * Places a shutdown hook into the JVM that lists the loaded classes.
	 */
	public void init() {
		// run() executes in a new thread at JVM shutdown, so fields set after init() still apply.
		Runtime.getRuntime().addShutdownHook(new Thread(this));
	} // init

	/**
	 * Prints the version of each given class file.
	 * 
	 * @param clDescs
	 *            A list of paths to the classfiles whose versions are wanted.
	 */
	public static void main(String[] clDescs) {

		try {
			// An exception stops processing of the remaining files.
			for (int i = 0; i < clDescs.length; ++i) {
				checkClassVersion(clDescs[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // main

	/**
	 * Prints the major and minor version of a class file.
	 * 
	 * @param clDesc
	 *            A classfile to analyze.
	 * @throws IOException
	 */
	private static void checkClassVersion(String clDesc) throws IOException {
		DataInputStream clIn = new DataInputStream(new FileInputStream(clDesc));
		int cafebabe = clIn.readInt();
		// A mismatch is only reported; the versions are still read.
		if (cafebabe != 0xcafebabe) {
			System.out.println(clDesc + " is not a valid class!");
		}
		// The class file stores the minor version before the major, and the output prints major
		// first.
		int subMinor = clIn.readUnsignedShort();
		int major = clIn.readUnsignedShort();
		System.out.println(clDesc + ": " + major + " . " + subMinor);
		clIn.close();
	}

	/**
	 * A SecurityManager that exposes
	 * {@link SecurityManager#getClassContext}.
	 */
	private static final class CallerResolver extends SecurityManager {

		/**
		 * Makes accessible the method {@link SecurityManager#getClassContext}.
		 */
		@Override
		protected final Class<?>[] getClassContext() {
			// Element 0 of the returned context is this class itself.
			return (super.getClassContext());
		}
	} // CallerResolver

} // ClassScope
