/*
 * Chooses a SerializationHandler either from an element's type attribute, when reading, or from a
 * live object's class, when writing. Each lookup first asks the server's BeanSerializationEngine
 * for a handler class registered under the type name and instantiates it; only when none is
 * registered does it fall back to built-in rules by type. Every call creates a new handler
 * instance.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.core.config.TWConfiguration;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SerializationHandlerRegistry {
    private static final Category logger = Logger.getLogger(SerializationHandlerRegistry.class);
    private static final String REGISTRY_NAME = "BeanSerializationRegistry.properties";
    private static Properties registry = null;

    /*
        Returns a SerializationHandler instance based on the type of the bean property
     */
    public static SerializationHandler getHandler(Element element) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // A missing element, or a type attribute that is absent or empty, selects the null handler
        // without any class lookup.
        if(element == null || element.getAttributeValue("type") == null || element.getAttributeValue("type").equals("")) {
            return new NullSerializationHandler();
        }
        String beanType = element.getAttributeValue("type");

        SerializationHandler registeredHandler = getRegisteredHandler(beanType);
        if(registeredHandler != null) {
            return registeredHandler;
        }

        Object bean = null;
        // The type name is resolved through the engine to a Class so it can be tested for
        // primitives, maps, lists and arrays.
        Class beanClass = BeanSerializationEngine.resolveClassFromXMLType(beanType);

        // Primitives and any type name starting with java.lang or java.math go to the primitive
        // handler; e.g. java.math.BigDecimal does, while java.util.ArrayList goes to the list
        // handler.
        if (!beanClass.isPrimitive() && !beanType.startsWith("java.lang") && !beanType.startsWith("java.math")) {
            // Map is tested before List here, while the object-based lookup below tests List
            // first, so a class that is both can get different handlers for writing and reading.
            if (Map.class.isAssignableFrom(beanClass)) {
                return new MapSerializationHandler();
            } else if (List.class.isAssignableFrom(beanClass)) {
                return new ListSerializationHandler();
            } else if (beanClass.isArray()) {
                return new ArraySerializationHandler();
            } else {
                // Date, Calendar and other types that have their own handlers when writing end up
                // here on the reading path unless a handler is registered for their name.
                return new DefaultSerializationHandler();
            }
        } else {
            return new PrimitiveSerializationHandler();
        }
    }

    /*
        Returns a SerializationHandler instance based on the runtime class of the bean
     */
    public static SerializationHandler getHandler(Object bean) throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        if (bean == null) {
            return new NullSerializationHandler();
        }

        Class propertyClass = bean.getClass();

        // The registered lookup uses the exact runtime class name, so a subclass of a registered
        // class does not match by name.
        SerializationHandler registeredHandler = getRegisteredHandler(propertyClass.getName());
        if(registeredHandler != null) {
            return registeredHandler;
        }
        // Throwables are checked before the other types so they are serialized with their stack trace.
        if (bean instanceof Throwable) {
            return new ThrowableSerializationHandler();
        }else if (!propertyClass.isPrimitive() && !propertyClass.getName().startsWith("java.lang") && !propertyClass.getName().startsWith("java.math")) {
            if (propertyClass.isArray()) {
                return new ArraySerializationHandler();
            } else if (bean instanceof List) {
                return new ListSerializationHandler();
            } else if (bean instanceof Map) {
                return new MapSerializationHandler();
            } else if (bean instanceof Date) {
                return new DateSerializationHandler();
            } else if (bean instanceof Calendar) {
                return new CalendarSerializationHandler();
            } else if (bean instanceof ResultSet) {
                return new ResultSetSerializationHandler();
            } else if(bean instanceof org.jdom.Element) {
                return new ElementSerializationHandler();
            } else {
                return new DefaultSerializationHandler();
            }
        } else {
            return new PrimitiveSerializationHandler();
        }
    }

    private static SerializationHandler getRegisteredHandler(String className) throws InstantiationException, IllegalAccessException {
        Class handlerClass = TWConfiguration.getInstance().getServer().getBeanSerializationEngine().findHandlerClass(className);
        if(handlerClass == null) {
            return null;
        }
        else  {
            // newInstance needs a public no-argument constructor, and a registered class that is
            // not a SerializationHandler fails the cast with ClassCastException.
            return (SerializationHandler)handlerClass.newInstance();
        }
    }


}
