/*
 * A class loader that inverts the usual parent-first order: it answers from its own dex path first
 * and asks the parent only when that fails.
 */
package app.loader;

import dalvik.system.PathClassLoader;

/**
 * 此类代表特殊的ClassLoader，它实现了类查找的“子类优先”功能。
 *
 */
public final class ChildFirstClassLoader extends PathClassLoader {

	/**
	 * 构造方法。
	 */
	public ChildFirstClassLoader(String dexPath, String optimizedDirectory,
								 ClassLoader parent) {
		super(dexPath, optimizedDirectory, parent);
	}
	
	
	private Class<?> loadLocalClass(String className) {
		Class<?> clazz = findLoadedClass(className);
		if (clazz == null) {
			try {
				clazz = findClass(className);
			} catch (Exception e) {
				// A class missing from this loader's path is not an error here; null sends
				// loadClass on to the parent.
				clazz = null;
			}
		}
		return clazz;
	}

	@Override
	protected final Class<?> loadClass(String className, boolean resolve)
			throws ClassNotFoundException {
		// A class already loaded or found locally wins, and the resolve flag only reaches the
		// parent path.
		Class<?> clazz = loadLocalClass(className);
		if (clazz != null) {
			return clazz;
		}
		return super.loadClass(className, resolve);
	}

}
