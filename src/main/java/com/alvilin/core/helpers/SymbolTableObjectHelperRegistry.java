/*
 * Maps Java class names to helpers that serialize symbol-table values to XML and name their script
 * types. The table is built once from TWConfiguration when the class loads. serializeToXML sets
 * the type attribute, then either writes a reference for an object already met in the context or
 * registers the object and lets its helper fill the element. Container helpers call back into it
 * for their children. A class that is not listed is matched to a registered ancestor and cached
 * under its own name.
 */
package com.alvilin.core.helpers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.STSupportedObjectConfig;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A Registry for access to SymbolTableObjectHelpers.
 */
public class SymbolTableObjectHelperRegistry {
	private static final Category logger = Logger.getLogger( SymbolTableObjectHelperRegistry.class );

    /**
     * STArrayListHelper also reads this attribute to detect list items that were left untyped.
     */
    public static final String XML_ATTR_TYPE = "type";

    /**
     * Created by reflection from the configured class name, so the conversion rules are set in
     * configuration.
     */
    private static STConversionHelper conversionHelper;
    /**
     * Keyed by class name rather than Class, and written to during lookups whenever an ancestor
     * match is cached, not only while loading.
     */
    private static Map<String, SymbolTableObjectHelper> javaClassToHelper;

    /**
     * Its message is reused by the lookup methods when loading failed.
     */
    private static Throwable exceptionInStaticInit;

    static {
        try {
            conversionHelper = (STConversionHelper) Class.forName(
                    TWConfiguration.getInstance().getCommon()
                            .getStSupportedObjects().getConversionHelper()).newInstance();

            STSupportedObjectConfig[] supportedObjectConfigs = TWConfiguration
                    .getInstance().getCommon().getStSupportedObjects()
                    .getSupportedObject();

            javaClassToHelper = CollectionsFactory.newConcurrentHashMapWithConcurrency(1);

            // A failure for any one helper class drops the whole map, while a conversion helper
            // created earlier stays usable.
            for (int i = 0; i < supportedObjectConfigs.length; i++) {
                SymbolTableObjectHelper helper = (SymbolTableObjectHelper) Class
                        .forName(supportedObjectConfigs[i].getHelper())
                        .newInstance();

                javaClassToHelper.put(supportedObjectConfigs[i].getJavaClass(), helper );
            }
        }
        catch (Throwable t) {
 
        	t.printStackTrace();

            exceptionInStaticInit = t;
            javaClassToHelper = null;
        }
    }

    public static Object toSTSupportedObject( Object object, TWClass expectedTWClass,
                                              boolean isArrayExpected ) {
        // This is null only when loading failed before it was set, so the stored cause exists at
        // that point.
        if (conversionHelper == null)
            throw new RuntimeException( exceptionInStaticInit.getMessage() );

        return conversionHelper.toSTSupportedObject( object,
                expectedTWClass, isArrayExpected );
    }

    public static boolean isObjectSupported(Object object) {
        if (logger.isDebugEnabled()) {
            logger.debug("isObjectSupported(), object = " + object);
        }

        // null counts as supported because serializeToXML skips it.
        if (object == null)
            return true;

        Class javaClass = object.getClass();

        // Passing false turns an unknown class into a false result instead of an exception; a
        // supported subclass is cached along the way.
        return getJavaClassHelper(javaClass, false) != null;
    }

    /**
     * asserts that this object is supported in the registry.
     * if the object is not supported an exception will be thrown. 
     * @param object
     */
    public static void assertObjectIsSupported(Object object) {
        if (object == null) return;
        
        // The helper is discarded; the call is made only for its exception on unregistered
        // classes.
        getJavaClassHelper(object.getClass());
    }

    private static SymbolTableObjectHelper getJavaClassHelper(Class javaClass) {
        return getJavaClassHelper(javaClass, true);
    }

    private static SymbolTableObjectHelper getJavaClassHelper(Class javaClass,
                                                              boolean throwExceptionIfNotFound) {
        if (logger.isDebugEnabled()) {
            logger.debug("getJavaClassHelper(), javaClass = "
                    + javaClass.getName());
        }
        if (javaClassToHelper == null)
            throw new RuntimeException(exceptionInStaticInit.getMessage());

        SymbolTableObjectHelper helper = javaClassToHelper.get(javaClass
                .getName());
        
        // if helper was not found, to enable "inheritance" support check if
        // explicitly configured initial classes are ancestors of javaClass
        if (helper == null) {
            String ancestor = findAssignableFromClass(javaClass);
            if (ancestor!=null) {
                // if found, then create cache entry in registry map
                helper  = javaClassToHelper.get(ancestor);
                // Caching under the subclass name makes the next lookup exact, so the scan runs
                // once per new class. With two matching ancestors, the first met in the map's
                // iteration order wins.
                javaClassToHelper
                        .put(javaClass.getName(), helper);
            } else {
                if (throwExceptionIfNotFound) {
                    throw new AlraNoRuntimeException(
                            "server.core.st.SymbolTableObjectHelperRegistry.unregistered_java_class",
                            new String[] { javaClass.getName() });
                }
                // Misses are not cached, so each lookup of an unknown class repeats the full scan.
                return null;
            }
        }
        return helper;
    }
    
    /**
     * Uses the same lookup and caching as getJavaClassHelper, but returns a boolean and does not
     * throw for unregistered classes.
     */
    public static boolean isSupported(Class javaClass) {
        if (logger.isDebugEnabled()) {
            logger.debug("isSupported(), javaClass = "
                    + javaClass.getName());
        }
        if (javaClassToHelper == null)
            throw new RuntimeException(exceptionInStaticInit.getMessage());

        SymbolTableObjectHelper helper = javaClassToHelper.get(javaClass
                .getName());
        
        // if helper was not found, to enable "inheritance" support check if
        // explicitly configured initial classes are ancestors of javaClass
        if (helper == null) {
            String ancestor = findAssignableFromClass(javaClass);
            if (ancestor!=null) {
                // if found, then create cache entry in registry map
                javaClassToHelper.put(javaClass.getName(), javaClassToHelper
                        .get(ancestor));
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Checks if this javaClass inherits directly or indirectly from any of the
     * registered classes.
     * 
     * @param javaClass
     * @return the ancestor java class name which was supported or null
     */
    private static String findAssignableFromClass(Class javaClass) {
        try{
        for (Iterator iter = javaClassToHelper.keySet().iterator(); iter.hasNext();) {
            String ancestorClassName = (String) iter.next();
            // Keys include cached subclasses as well as configured classes; a Class.forName
            // failure on any key is rethrown as AlraNoRuntimeException.
            Class ancestorClass = Class.forName(ancestorClassName);
            if (ancestorClass.isAssignableFrom(javaClass)) {
                return ancestorClassName;
            }
        }
        }catch (Exception e) {throw AlraNoRuntimeException.asAlraNoRuntimeException(e); }
        return null;
    }
    
    /**
     * Serializes the received obj into objectXmlElement element.
     * 
     * @param obj
     * @param objectXmlElement
     */
    public static void serializeToXML(Serializable obj, Element objectXmlElement) {
        // Each top-level call gets a fresh context, so references are shared only within one
        // serialized tree.
        serializeToXML(obj, objectXmlElement, new XMLSerializationContext());
    }

    /**
     * Serializes the received obj into objectXmlElement element, using the
     * given context.
     * 
     * @param obj
     * @param objectXmlElement
     */
    public static void serializeToXML(Serializable obj,
                                      Element objectXmlElement,
                                      XMLSerializationContext context) {
        if (obj == null)
            return;

        // The type is set even for an object seen before, so every reference element still names
        // its type.
        objectXmlElement.setAttribute(XML_ATTR_TYPE, getTWClassName(obj));

        // Registering before the helper runs means an object met again inside its own children,
        // such as a list holding itself, becomes a tw-ref instead of recursing.
        if (context.isRegistered(obj)) {
            // getRef puts a tw-id on the first element only when asked, so only objects that are
            // actually referenced get ids.
            String id = context.getRef(obj);
            objectXmlElement.setAttribute(XMLSerializationContext.XML_ATTR_REF, id);
        } else {
            context.register(obj, objectXmlElement);
            SymbolTableObjectHelper helper = getJavaClassHelper(obj.getClass());

            helper.serializeToXML(obj, objectXmlElement, context);
        }
    }

    /**
     * Converts the received obj into an XML element.
     * 
     * @param obj
     * @return the element holding the serialized object, or null for a null obj
     */
    public static Element toXML(Serializable obj) {
        if (obj == null)
            return null;
        Element objectXmlElement = new Element("object");

        serializeToXML(obj, objectXmlElement);

        return objectXmlElement;
    }

    public static String getDebugInfo(Serializable obj) {

        if (obj == null) {
            return "";
        }

        Class clazz = obj.getClass();
        boolean isPrimitive = clazz.equals(java.lang.String.class)
                || clazz.equals(java.lang.Long.class)
                || clazz.equals(java.lang.Integer.class)
                || clazz.equals(java.lang.Short.class)
                || clazz.equals(java.lang.Byte.class)
                || clazz.equals(java.lang.Double.class)
                || clazz.equals(java.lang.Float.class)
                || clazz.equals(java.lang.Boolean.class)
                || clazz.equals(java.lang.Character.class);
        // These are exact class comparisons, so a subclass of Element or Document takes the last
        // branch.
        boolean isSpecial = clazz.equals(Element.class)
                || clazz.equals(Document.class);

        if (isPrimitive) {
            return obj.toString();
        }
        else if (isSpecial) {
            Element objectEl = new Element("object");
            SymbolTableObjectHelperRegistry.serializeToXML(obj, objectEl);
            // For XML values only the copied content is printed, without the object wrapper and
            // its type attribute.
            return XMLUtilities.getXMLAsString(objectEl.getContent(), true, true, false, "\n");
        }
        else {
            Element objectEl = new Element("object");
            SymbolTableObjectHelperRegistry.serializeToXML(obj, objectEl);
            return XMLUtilities.getXMLAsString(objectEl, true, true, false, "\n");
        }
    }

    public static String getTWClassName(Serializable obj) {
        if (obj == null) {
            return null;
        }

        // An unregistered class throws in the lookup.
        SymbolTableObjectHelper helper = getJavaClassHelper(obj.getClass());
        return helper.getTWClassName(obj);
    }
}
