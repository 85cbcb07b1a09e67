package com.alvilin.server.eai.engine;

import com.alvilin.server.eai.util.LeafEncounteredEvent;
import com.alvilin.server.eai.util.LeafEncounteredEventMulticaster;
import com.alvilin.server.eai.util.LeafEncounteredListener;
import com.alvilin.utility.ExceptionLogger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * The responsibilities of this class is to serialize/deserialize
 * a java bean to/from a jdom element.
 *<br/>
 * In the output format, the property name of the bean becomes the element name
 * of the resulting document.
 */
public class BeanSerializationEngine {
    private static final Category logger = Category.getInstance(BeanSerializationEngine.class);

    /**
     * Public and read on every isDisplayable call. A value outside the four modes is accepted here
     * and only fails there.
     */
    public int _mode = MODE_ALL_PROPERTIES;

    public static final int
        MODE_ALL_PROPERTIES = 0,
        MODE_READ_WRITE_PROPERTIES_ONLY = 1,
        MODE_READ_PROPERTIES_ONLY = 2,
        MODE_WRITE_PROPERTIES_ONLY = 3;

    /**
     * Holds a single listener or a multicaster chain built by LeafEncounteredEventMulticaster.
     * Null means no listeners.
     */
    protected transient LeafEncounteredListener aLeafEncounteredListener = null;


    /** Maps primitive type name (String) -> Class */
    private static final HashMap PRIMITIVE_CLASS_MAP = new HashMap();

    static {
        // The map is needed because Class.forName cannot load primitive names such as "int".
        // "void" is included so a void type resolves as well.
        PRIMITIVE_CLASS_MAP.put("int", Integer.TYPE);
        PRIMITIVE_CLASS_MAP.put("char", Character.TYPE);
        PRIMITIVE_CLASS_MAP.put("short", Short.TYPE);
        PRIMITIVE_CLASS_MAP.put("long", Long.TYPE);
        PRIMITIVE_CLASS_MAP.put("double", Double.TYPE);
        PRIMITIVE_CLASS_MAP.put("float", Float.TYPE);
        PRIMITIVE_CLASS_MAP.put("boolean", Boolean.TYPE);
        PRIMITIVE_CLASS_MAP.put("byte", Byte.TYPE);
        PRIMITIVE_CLASS_MAP.put("void", Void.TYPE);
    }

    /**
     * Primitive names are checked first. Anything else is loaded with Class.forName, and an
     * unknown name throws ClassNotFoundException.
     */
    public static Class resolveClassFromXMLType(String typeInXML) throws ClassNotFoundException {
        Class beanClass = (Class) PRIMITIVE_CLASS_MAP.get(typeInXML);
        if (beanClass == null) {
            beanClass = Class.forName(typeInXML);
        }

        return beanClass;
    }

    // the beaninfo cache
    private static Map beanInfoCache = Collections.synchronizedMap(new WeakHashMap());

    /**
     * The counter and the seen-bean map below belong to the instance and are never reset. A bean
     * serialized by an earlier call on this engine therefore comes out as a ref element in a later
     * call.
     */
    private int nextRefId = 0;
    /**
     * Identity keys mean two distinct beans that are equal are both written out in full. Only the
     * very same instance becomes a ref.
     */
    private IdentityHashMap alreadySerialized_beans2Elements = new IdentityHashMap();

    /// /////////////////////////////////////////////////////////////////////
    //
    //   TOP LEVEL PUBLIC SERVICES
    //
    /// /////////////////////////////////////////////////////////////////////

    public BeanSerializationEngine() {
    }

    public BeanSerializationEngine(int mode) {
        _mode = mode;
    }

    /**
     * Method findLeaves
     *
     * @param    element             an Element
     *
     * @return   a List
     *
     */
    public static List findLeaves(Element element) {
        // Null input gives null, not an empty list.
        if (element == null)
            return null;
        // An element without child elements is its own only leaf. Arrays.asList returns a
        // fixed-size list.
        if (element.getChildren().isEmpty())
            return Arrays.asList(new Element[] {element});
        List leaves = new ArrayList();
        List children = element.getChildren();
        // Leaves are gathered depth-first in document order, and only element children are
        // visited.
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Element child = (Element) iter.next();
            if (!child.getChildren().isEmpty())
                leaves.addAll(findLeaves(child));
            else
                leaves.add(child);
        }
        return leaves;
    }

    /**
     * Method getMode
     *
     * @return   an int
     *
     */
    public int getMode() {
        return _mode;
    }

    /**
     * Method setMode
     *
     * @param    newMode             an int
     *
     */
    public void setMode(int newMode) {
        _mode = newMode;
    }


    /**
     * Method addLeafEncounteredListener
     *
     * @param    newListener         a LeafEncounteredListener
     *
     */
    public void addLeafEncounteredListener(LeafEncounteredListener newListener) {
        aLeafEncounteredListener = LeafEncounteredEventMulticaster.add(aLeafEncounteredListener, newListener);
    }

    /**
     * <p>Serialize any given bean into an Element.
     * </p>
     * <p>Based on the type of the bean, we may need to handle several cases.</p>
     *
     * @param  bean            a Object
     *
     * @return                an Element
     *
     */
    public Element bean2Element(Object bean) throws BeanSerializationException {
        return bean2Element(bean, null);
    }



    /**
     * Returns the (cached) BeanInfo of the given class, stopping at Object.
     */
    public static BeanInfo getBeanInfo(Class clazz) throws IntrospectionException {
        // The get and put are separate steps, so two threads may both introspect the same class;
        // the later put replaces the earlier result.
        BeanInfo rc = (BeanInfo) beanInfoCache.get(clazz);
        if (rc == null) {
            // don't assume all beans have valid naming hierarchy, use
            // Introspector.getBeanInfo(bean.getClass(), Object.class);
            rc = Introspector.getBeanInfo(clazz, Object.class);
            beanInfoCache.put(clazz, rc);
        }
        return rc;
    }

    /**
     * <p>Serialize any given bean into an Element.</p>
     *
     * @param  bean            a Object
     * @param rootElementName the root element name in the resultant element, this parameter overrides
     *                          the default behaviour of deriving the root element name from the BeanDescriptor.name property
     *
     * @return                an Element
     *
     */
    public Element bean2Element(Object bean, String rootElementName) throws BeanSerializationException {

        if (logger.isDebugEnabled()) {
            String beanClassName = bean == null ? null : bean.getClass().getName();
            logger.debug("BEGIN: bean2Element(), beanClass = " + beanClassName);
        }

        Element element = null;

        BeanInfo beanInfo = null;
        try {
            // bean may be null at this time
            if (bean != null && !bean.getClass().equals(Object.class)) {
                beanInfo = getBeanInfo(bean.getClass());
            }
        } catch (IntrospectionException ie) {
            ExceptionLogger.ignoreException(ie);
            // not a bean
        }

        // if the rootElementName is specified, then it
        // takes precedence over the BeanInfo-determined name.
        String propertyName =
                (rootElementName != null && !"".equals(rootElementName)) ? rootElementName : beanInfo == null ? "bean" : beanInfo.getBeanDescriptor().getName().toLowerCase();
        String propertyDescription =
                beanInfo == null ? "" : beanInfo.getBeanDescriptor().getShortDescription();
        // For a null bean, beanInfo is also null, so the type is always "".
        String propertyType =
                bean == null ? (beanInfo == null ? "" : beanInfo.getBeanDescriptor().getBeanClass().getName()) : bean.getClass().getName();
        return bean2Element(bean, propertyName, propertyType, propertyDescription);
    }


    /**
     * <p>Deserialize any given Element into a bean.
     * </p>
     * <p>Based on the type of the bean, we may need to handle several cases.</p>
     *
     * @param  element         an Element
     *
     * @return                a Object
     *
     @throws BeanSerializationException if there's an error deserializing the object
     *
     */

    public Object element2Bean(Element element) throws BeanSerializationException {
        Object bean;

        try {
            // A missing or empty type attribute returns null before any handler runs, and no leaf
            // event fires.
            if (element == null ||
                    element.getAttributeValue("type") == null ||
                    element.getAttributeValue("type").equals(""))
                return null;

            String beanType =
                    element.getAttributeValue("type");
            Class beanClass =
                    resolveClassFromXMLType(beanType);

            SerializationHandler handler =
                    SerializationHandlerRegistry.getHandler(element);
            bean = handler.deserialize(element, beanClass, this);
            // The leaf event fires only after a successful deserialize, and only for elements
            // without child elements.
            if (element.getChildren().isEmpty())
                fireOnLeafEncountered(new LeafEncounteredEvent(this, element));
        } catch (Exception cnfe) {
            // Every exception is wrapped in a new BeanSerializationException, including one thrown
            // by a handler.
            throw new BeanSerializationException(cnfe);
        }

        return bean;
    }

    /**
     * Method removeLeafEncounteredListener
     *
     * @param    newListener         a LeafEncounteredListener
     *
     */
    public void removeLeafEncounteredListener(LeafEncounteredListener newListener) {
        aLeafEncounteredListener = LeafEncounteredEventMulticaster.remove(aLeafEncounteredListener, newListener);
    }


    private String generateRefId() {
        // Incremented before use, so the first id is "id_1".
        nextRefId++;
        return "id_" + nextRefId;
    }

    /**
     * Method bean2Element
     *
     * @param    bean                an Object
     * @param    propertyName        a  String
     * @param    propertyType        a  String
     * @param    propertyDescription a  String
     *
     * @return   an Element
     *
     */
    protected Element bean2Element(Object bean,
                                       String propertyName,
                                       String propertyType,
                                       String propertyDescription) throws BeanSerializationException {


        try {
            // Null and String values skip the seen-bean map. Each occurrence is written in full,
            // even when it is the same String instance.
            if ((bean == null) || (bean instanceof String)) {
                SerializationHandler handler =
                        SerializationHandlerRegistry.getHandler(bean);

                return handler.serialize(bean, propertyName, propertyType, propertyDescription, this);

            } else {
                // We want to avoid infinite recursion in the case where properties point back
                // to the directly, or indirectly, enclosing bean.  That's what this
                // hashmap is for!
                Element alreadySerializedElement =
                        (Element) alreadySerialized_beans2Elements.get(bean);
                if (alreadySerializedElement == null) { // nope, haven't seen this bean yet
                    // The placeholder is registered before serialize runs. A nested property that
                    // points back to this bean then finds it, and the placeholder receives the id
                    // instead of the recursion repeating.
                    Element halfPreparedElement = new Element("halfPreparedElement");
                    // it's half prepared since it's an empty element!

                    alreadySerialized_beans2Elements.put(bean, halfPreparedElement);

                    SerializationHandler handler =
                            SerializationHandlerRegistry.getHandler(bean);

                    Element result = handler.serialize(bean, propertyName, propertyType, propertyDescription, this);

                    // The result replaces the placeholder, so references met after this call put
                    // their id on the real element.
                    alreadySerialized_beans2Elements.put(bean, result);

                    // see if the children stuck in an "id" attribute
                    if (halfPreparedElement.getAttributeValue("id") != null)
                        result.setAttribute("id", halfPreparedElement.getAttributeValue("id"));

                    return result;
                } else {
                    // We need to add an new attribute, and not create a new element from scratch.
                    // Otherwise, the Element "hierarchy" will be messed up!
                    String id = alreadySerializedElement.getAttributeValue("id");
                    // Ids are added lazily, so only beans reached more than once carry an id
                    // attribute.
                    if (id == null) {
                        // ooops, this must be the first time we're reusing the element
                        // so let's generate a new id anyways
                        id = generateRefId();
                        // add the "reachable" id here
                        alreadySerializedElement.setAttribute("id", id);
                    }
                    // The ref element carries only the ref attribute: no type and no description.
                    Element result = new Element(propertyName);
                    result.setAttribute("ref", id);
                    return result;
                }
            }
        } catch (Exception e) {
            throw new BeanSerializationException(e);
        }
    }


    /**
     * Method fireOnLeafEncountered
     *
     * @param    event               a LeafEncounteredEvent
     *
     */
    protected void fireOnLeafEncountered(LeafEncounteredEvent event) {
        if (aLeafEncounteredListener == null)
            return;
        aLeafEncounteredListener.onLeafEncountered(event);
    }


    /** Lets the serialization handlers know what types of properties
     * can be displayed in any of the serialization handlers.
     * @param pd
     * @return boolean - whether the property in question is displyable
     */
    boolean isDisplayable(PropertyDescriptor pd) {
        // Why would I even care about a property without read method? That doesn't make sense!
        if (pd.getReadMethod() == null) return false;

        // The read method is known to be non-null here. READ_PROPERTIES_ONLY therefore means
        // read-only properties, and WRITE_PROPERTIES_ONLY means properties that have both a getter
        // and a setter.
        switch (_mode) {
            case MODE_ALL_PROPERTIES:
                return true;
            case MODE_READ_WRITE_PROPERTIES_ONLY:
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                    return true;
                } else
                    return false;
            case MODE_READ_PROPERTIES_ONLY:
                if (pd.getWriteMethod() == null) {
                    return true;
                } else
                    return false;
            case MODE_WRITE_PROPERTIES_ONLY:
                if (pd.getWriteMethod() != null) {
                    return true;
                } else
                    return false;
            default:
                // This is an unchecked exception. When thrown inside bean2Element, that method's
                // catch wraps it in a BeanSerializationException.
                throw new RuntimeException("Unknown mode: " + _mode);

        } // switch
    }

}
