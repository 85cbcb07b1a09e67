package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.JSMappingConfig;
import com.alvilin.core.script.js.objects.MapScriptable;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This is where we get the helper for our javascript processes
 */
public class JSMapperHelperRegistry {

    /**
     * JSMapperHelperRegistry maps java classes and script wrapper classes to their helpers, using
     * the server JS mapping configuration.
     */
    private static final Category logger = Logger.getLogger(JSMapperHelperRegistry.class);

    private static HashMap javaClassToHelper;
    private static HashMap jsClassToHelper;
    private static Throwable exceptionInStaticInit;

    static {
        try {
            // Each config entry names a helper class, which is created once and shared by its java
            // class and its JS class.
            JSMappingConfig[] mappingConfig = TWConfiguration.getInstance().getServer().getJsMappings().getJsMapping();
            javaClassToHelper = new HashMap();
            jsClassToHelper = new HashMap();
            for (int i = 0; i < mappingConfig.length; i++) {
                JSMapperHelper helper = (JSMapperHelper) Class.forName(mappingConfig[i].getHelper()).newInstance();
                javaClassToHelper.put(mappingConfig[i].getJavaClass(), helper);
                jsClassToHelper.put(mappingConfig[i].getJsClass(), helper);
            }
            // Map "hashmap" to the same JS helper as for the MapScriptable
            jsClassToHelper.put("com.alvilin.core.script.js.HashMapScriptable", //$NON-NLS-1$
                                jsClassToHelper.get(MapScriptable.class.getName()));
        } catch (Throwable e) {
            // A failed load is kept rather than thrown, so class loading still succeeds. Every
            // later lookup then throws a RuntimeException carrying this failure's message.
            e.printStackTrace();
            exceptionInStaticInit = e;
            javaClassToHelper = null;
            jsClassToHelper = null;
        }
    }

    private static JSMapperHelper getJavaClassHelper(Class javaClass) {
        if (javaClassToHelper == null) {
            throw new RuntimeException(exceptionInStaticInit.getMessage());
        }
        // An exact class-name match is tried first.
        JSMapperHelper helper = (JSMapperHelper) javaClassToHelper.get(javaClass.getName());

        // An unknown Scriptable is not an error: it yields null, and the caller passes it through
        // unchanged.
        if (helper == null && !ScriptableObject.class.isAssignableFrom(javaClass)) {
            // fallback - locate and register assignable from mapping
            synchronized (javaClassToHelper) {
                // A subclass takes the helper of the first mapped supertype that iteration
                // reaches, and that result is cached under its own name. The order among several
                // matches is the HashMap's.
                String assignableFrom = findAssignableFromClass(javaClassToHelper.keySet(), javaClass); 
                if (assignableFrom == null) {
                    throw new AlraNoRuntimeException(
                        "server.core.st.SymbolTableObjectHelperRegistry.unregistered_java_class", //$NON-NLS-1$
                        new String[]{javaClass.getName()});
                }
                
                helper = (JSMapperHelper) javaClassToHelper.get(assignableFrom);
                javaClassToHelper.put(javaClass.getName(), helper);
            }
        }

        return helper;
    }
    
    /**
     * Returns the first name in classes whose class is javaClass or one of its supertypes, or null
     * if none is. A name that cannot be loaded throws a runtime exception.
     */
    private static String findAssignableFromClass(Collection classes, Class javaClass) {
        try {
            for (Iterator iterator = classes.iterator(); iterator.hasNext();) {
                String current = (String) iterator.next();
                
                Class currentClass = Class.forName(current);
                if (currentClass.isAssignableFrom(javaClass)) {
                    return current;
                }
            }
        } catch (Exception e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        
        return null;
    }

    private static JSMapperHelper getJSClassHelper(Class jsClass) {
        if (jsClassToHelper == null) {
            throw new RuntimeException(exceptionInStaticInit.getMessage());
        }
        JSMapperHelper helper = (JSMapperHelper) jsClassToHelper.get(jsClass.getName());
        
        // Unlike the java side, an unmapped JS class simply yields null.
        if (helper == null) {
            // fallback - locate and register assignable from mapping
            synchronized (jsClassToHelper) {
                String assignableFrom = findAssignableFromClass(jsClassToHelper.keySet(), jsClass); 
                if (assignableFrom != null) {
                    helper = (JSMapperHelper) jsClassToHelper.get(assignableFrom);
                    jsClassToHelper.put(jsClass.getName(), helper);
                    return helper;
                }
            }
        }

        return helper;
    }

    public static Object toJSScriptable(Serializable object, Scriptable scope) {
        if (object == null) {
            return null;
        }
        JSMapperHelper helper = getJavaClassHelper(object.getClass());
        // Scriptable objects with no helper are already script values and are returned as is.
        if (helper == null && object instanceof ScriptableObject) {
            return object;
        }

        return helper.toJSScriptable(object, scope);
    }

    public static Serializable fromJSScriptable(Object jsObject) {
        if (jsObject == null) {
            return null;
        }
        JSMapperHelper helper = getJSClassHelper(jsObject.getClass());
        Serializable result;
        if (helper != null) {
            result = helper.fromJSScriptable(jsObject);
        } else {
            // With no helper the object is returned as is, and it must itself be Serializable or
            // the cast fails.
            result = (Serializable) jsObject;
        }
        return result;
    }

    /**
     * Create a new instance of the java object corresponding to the jsClass given,
     * using the helper registered for that javascript class.
     * <p/>
     * The class twClass is the TWClass representing the java object that needs to be created.
     *
     * @param jsClass   name of the javascript class to instantiate
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    constructor arguments
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public static Object createNewJSInstance(String jsClass, TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: createNewJSInstance(), jsClass = " + jsClass); //$NON-NLS-1$
        }
        try {

            // jsClass must be a loadable class name. If it is not, the error comes back as a
            // AlraNoRuntimeException.
            JSMapperHelper helper = getJSClassHelper(Class.forName(jsClass));
            if (helper == null) {
                throw new RuntimeException("JS Class " + jsClass + " is not registered."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            Object result = helper.createNewJSInstance(twClass, scope, params);
            
            if (logger.isDebugEnabled()) {
                logger.debug("END: createNewJSInstance(), result className = " + result.getClass().getName() + ", result = " + result); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            return result;
        } catch (ClassNotFoundException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

}
