package com.alvilin.core;

/**
 * Class loader helpers: runs code with a given class loader and hands out the loader that
 * managed-asset class loaders are built on.
 */
public class ClassLoaderUtils {

    /**
     * getInstance always returns this instance, even though the constructor is protected.
     */
    private static final ClassLoaderUtils instance = new ClassLoaderUtils();

    /**
     * A piece of code to run with a class loader.
     */
    public interface ClassLoaderExecuteFunction {
        Object execute(ClassLoader cl) throws Exception;
    }

    protected ClassLoaderUtils() {
    }

    public static ClassLoaderUtils getInstance() {
        return instance;
    }

    /**
     * Returns the class loader to build managed-asset loaders on for the given parent. Classes of
     * the server are not reloaded, so this is the parent itself (or this class's loader when the
     * parent is null); forceNew has no effect.
     */
    public ClassLoader getReloadingClassLoader(ClassLoader parent, boolean forceNew) {
        return parent != null ? parent : ClassLoaderUtils.class.getClassLoader();
    }

    /**
     * Runs the function with cl as the thread's context class loader.
     */
    public Object executeWithClassLoader(ClassLoaderExecuteFunction function, ClassLoader cl) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // The original loader is restored even when the function throws, so the thread does not
        // keep cl afterwards.
        try {
            thread.setContextClassLoader(cl);
            return function.execute(cl);
        } finally {
            thread.setContextClassLoader(original);
        }
    }
}
