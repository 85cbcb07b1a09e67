package com.alvilin.core;

import java.lang.reflect.Type;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The server's glue: holds the server's objects, built from the Spring bean definitions in
 * <code>registry/*.xml</code> on the class path.
 * <ul>
 * <li>{@link #getObject(Key)} returns the bean named by the key (data source, JDBC template,
 * DAOs, caches; see RegistryConstants and PsRegistryConstants).</li>
 * <li>{@link #getEjbCore(String, Class)} returns the Core of a server component (bean named after
 * the Core class, e.g. "BPDEngineServicesCore"), wrapped by the CoreEntryInterceptor.</li>
 * <li>{@link #getDelegate(Class)} returns the delegate implementation registered under the simple
 * name of the delegate interface (e.g. "BPDEngineServicesDelegate").</li>
 * </ul>
 * The registry is built on first use. All beans are lazy, so a bean is created (and may itself
 * use the registry) only when it is first asked for.
 */
public class Registry {

    private static final Logger logger = Logger.getLogger(Registry.class);

    /** where the bean definitions are read from */
    public static final String DEFINITIONS = "classpath*:registry/*.xml";

    /**
     * Read and written only inside the static synchronized methods, under the class lock.
     */
    private static Registry instance;

    /** true while the bean definitions are read, to catch a bean that asks for the registry then */
    private static boolean building;

    private final ClassPathXmlApplicationContext context;

    protected Registry(ClassPathXmlApplicationContext context) {
        this.context = context;
    }

    /**
     * Returns the registry, building it on the first call.
     */
    public static synchronized Registry getInstance() {
        if (instance == null) {
            // Java monitors are reentrant, so a bean built during refresh on this thread gets
            // here. Other threads wait on the lock until the build ends.
            if (building) {
                throw new IllegalStateException("The registry is asked for while it is being built");
            }
            building = true;
            try {
                logger.info("Building the registry from " + DEFINITIONS);
                // false defers loading, so the class loader can be set before the definitions are
                // read.
                ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { DEFINITIONS }, false);
                ctx.setClassLoader(Registry.class.getClassLoader());
                // When refresh throws, instance stays null and building is reset, so the next call
                // tries again.
                ctx.refresh();
                instance = new Registry(ctx);
            } finally {
                building = false;
            }
        }
        return instance;
    }

    /**
     * True once the registry has been built.
     */
    public static synchronized boolean isReady() {
        return instance != null;
    }

    /**
     * Returns the object registered under the key's name, of the key's type.
     */
    public <T> T getObject(Key<T> key) {
        return getObject(key.getName(), key.getType());
    }

    /**
     * Returns the object registered under the name, or null when none is (callers test for null and
     * fall back, e.g. to a default row mapper).
     */
    public Object getObject(String name) {
        return context.containsBean(name) ? context.getBean(name) : null;
    }

    /**
     * Returns the object registered under the name, which must be of the given type, or null when
     * none is registered under the name.
     */
    public <T> T getObject(String name, Class<T> type) {
        // Spring throws when the bean exists but is not of the given type.
        return context.containsBean(name) ? context.getBean(name, type) : null;
    }

    /**
     * Returns the Core registered under coreName, seen through the given interface.
     */
    public <T> T getEjbCore(String coreName, Class<T> iface) {
        return getRequired(coreName, iface);
    }

    /** The object registered under the name; a Core or delegate that is not registered is an error. */
    private <T> T getRequired(String name, Class<T> type) {
        try {
            // Only a missing bean is wrapped. A type mismatch from Spring passes through.
            return context.getBean(name, type);
        } catch (NoSuchBeanDefinitionException e) {
            throw new AlraNoRuntimeException("No object is registered under the name '" + name + "'", e);
        }
    }

    /**
     * Returns the Core of the given class (registered under its simple name), seen through the
     * given interface. Callers may name both types: <code>.&lt;XxxCore, XxxDelegate&gt;getEjbCore(...)</code>.
     */
    public <C, T> T getEjbCore(Class<C> coreClass, Class<T> iface) {
        return getEjbCore(coreClass.getSimpleName(), iface);
    }

    /**
     * The same for callers that name the interface type alone:
     * <code>.&lt;XxxDelegate&gt;getEjbCore(XxxCore.class, XxxDelegate.class)</code>. The core class is
     * taken as a Type because a second method taking a Class would have the same erasure.
     */
    public <T> T getEjbCore(Type coreClass, Class<T> iface) {
        // A Type that is not a Class, such as a parameterized type, throws ClassCastException.
        return getEjbCore(((Class<?>) coreClass).getSimpleName(), iface);
    }

    /**
     * Returns the delegate registered under the simple name of the delegate interface.
     */
    public <T> T getDelegate(Class<T> iface) {
        return getRequired(iface.getSimpleName(), iface);
    }

    /**
     * Pairs a registry name with the type of the object registered under it.
     */
    public static final class Key<T> {
        private final String name;
        private final Class<T> type;

        private Key(String name, Class<T> type) {
            this.name = name;
            this.type = type;
        }

        public static <T> Key<T> create(String name, Class<T> type) {
            return new Key<T>(name, type);
        }

        public String getName() {
            return name;
        }

        public Class<T> getType() {
            return type;
        }

        public boolean equals(Object o) {
            // Keys are equal by name alone. Keys that differ only in type compare equal.
            return o instanceof Key && ((Key<?>) o).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name + " (" + type.getName() + ")";
        }
    }
}
