/*
 * Holds the XML mapping settings for one TWClassProperty: exclusion, element or attribute node
 * type, name and type, occurrence bounds, nillable flag, order, array wrapping, wildcard details
 * and a time zone code. Each setter stores its value and passes the old and new value to
 * firePropertyChange under the matching TAG_ constant. The same constants are the names listed by
 * getPropertyNames, the keys that getPropertyValue answers, and the child element names that
 * export writes and overlay reads back. The static getXMLFieldAnnotation methods find this
 * annotation on a property by its type name and can create and attach one when asked.
 */
package com.alvilin.core.xml;

import com.alvilin.core.annotation.TWAnnotationImpl;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;

import org.jdom.Element;

/**
 * Every data field is a boxed type left at null until set, so null stands for a setting that was
 * never given; overlay relies on this by leaving absent settings untouched rather than forcing
 * defaults.
 */
public class XMLFieldAnnotation extends TWAnnotationImpl implements Serializable {
    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes Java reject
     * those streams with an InvalidClassException.
     */
    private static final long serialVersionUID = 7357569057972234449L;
    /**
     * The fully qualified class name doubles as the lookup key: getAnnotationType returns it, and
     * getXMLFieldAnnotation passes it to getAnnotationByType, so both must keep using this one
     * constant.
     */
    public static final String ANNOTATION_TYPE = XMLFieldAnnotation.class.getName();
    /**
     * Codes stored in nodeType; toString prints ELEMENT only for 1 and ATTRIBUTE for anything
     * else, null included.
     */
    public static final Integer NODE_TYPE_ELEMENT = 1;
    public static final Integer NODE_TYPE_ATTRIBUTE = 2;
    /**
     * Codes meant for timeZone; setTimeZone stores any integer as given, with no range check and
     * no -1 mapping.
     */
    public static final Integer TIME_ZONE_CLIENT = 1;
    public static final Integer TIME_ZONE_SERVER = 2;
    public static final Integer TIME_ZONE_UTC = 3;
    /**
     * Codes meant for wildcardVariety and wildcardMode; unlike the occurrence and order setters,
     * their setters keep -1 as -1 instead of turning it into null.
     */
    public static final Integer WILDCARD_VARIETY_ANY = 1;
    public static final Integer WILDCARD_VARIETY_NOT = 2;
    public static final Integer WILDCARD_VARIETY_ENUM = 3;
    public static final Integer WILDCARD_MODE_SKIP = 1;
    public static final Integer WILDCARD_MODE_LAX = 2;
    public static final Integer WILDCARD_MODE_STRICT = 3;
    // attribute names and elements
    public static final String TAG_EXCLUDE = "exclude";
    /**
     * Each TAG_ name is used at once as a property change name, a property name, and an exported
     * child element name, so renaming one changes the export format and overlay will then ignore
     * elements written under the old name.
     */
    public static final String TAG_NODE_TYPE = "nodeType";
    public static final String TAG_NAME = "name";
    public static final String TAG_TYPE_NAME = "typeName";
    public static final String TAG_TYPE_NAMESPACE = "typeNamespace";
    public static final String TAG_MIN_OCCURS = "minOccurs";
    public static final String TAG_MAX_OCCURS = "maxOccurs";
    public static final String TAG_NILLABLE = "nillable";
    public static final String TAG_ORDER = "order";
    public static final String TAG_WRAP_ARRAY = "wrapArray";
    public static final String TAG_ARRAY_TYPE_NAME = "arrayTypeName";
    public static final String TAG_ARRAY_TYPE_ANONYMOUS = "arrayTypeAnonymous";
    public static final String TAG_ARRAY_ITEM_NAME = "arrayItemName";
    public static final String TAG_ARRAY_ITEM_WILDCARD_NAME = "arrayItemWildcard";
    public static final String TAG_WILDCARD_NAME = "wildcard";
    public static final String TAG_WILDCARD_VARIETY_NAME = "wildcardVariety";
    public static final String TAG_WILDCARD_MODE_NAME = "wildcardMode";
    public static final String TAG_WILDCARD_NAMESPACE_NAME = "wildcardNamespace";
    public static final String TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME = "parentModelGroupCompositor";
    public static final String TAG_TIME_ZONE = "timeZone";
    // XMLFieldAnnnotation data fields
    private Boolean exclude;
    private Integer nodeType;
    private String name;
    private String typeName;
    private String typeNamespace;
    private Integer minOccurs;
    private Integer maxOccurs;
    private Boolean nillable;
    private Integer order;

    private Boolean wrapArray;
    private String arrayTypeName;
    private Boolean arrayTypeAnonymous;
    private String arrayItemName;
    private Boolean arrayItemWildcard;

    private Boolean wildcard;
    private Integer wildcardVariety;
    private Integer wildcardMode;
    private String wildcardNamespace;
    private String parentModelGroupCompositor;

    private Integer timeZone;

    /**
     * Returned to the annotation framework as this annotation's type key; it must match the key
     * used by the static lookups below.
     */
    public String getAnnotationType() {
        return ANNOTATION_TYPE;
    }

    /**
     * Limits this annotation to class properties, which is what lets getProperty cast the
     * annotated object without a check.
     */
    public Class[] getAnnotatedTypes() {
        return new Class[]{
            TWClassProperty.class
        };
    }

    /**
     * The cast throws ClassCastException if the annotation was somehow attached to an object other
     * than a TWClassProperty.
     */
    protected TWClassProperty getProperty() {
        return (TWClassProperty) this.getAnnotatedObject();
    }

    public Boolean getExclude() {
        return exclude;
    }

    /**
     * All setters follow the same pattern: capture the old value, assign the new one, then fire
     * the change with both, so listeners see the value already updated.
     */
    public void setExclude(Boolean exclude) {
        final Boolean old = this.exclude;
        this.exclude = exclude;
        firePropertyChange(TAG_EXCLUDE, old, exclude);
    }

    public Integer getNodeType() {
        return nodeType;
    }

    /**
     * A nodeType of -1 is stored as null, so callers can pass -1 to clear the setting; for example
     * setNodeType(-1) fires a change from the previous value to null.
     */
    public void setNodeType(Integer nodeType) {
        if (nodeType != null && nodeType == -1) {
            nodeType = null;
        }
        final Integer old = this.nodeType;
        this.nodeType = nodeType;
        firePropertyChange(TAG_NODE_TYPE, old, nodeType);
    }


    public Integer getMaxOccurs() {
        return maxOccurs;
    }

    /**
     * -1 clears the bound to null, while Integer.MAX_VALUE is kept and stands for an unlimited
     * count, which export writes as the text unbounded.
     */
    public void setMaxOccurs(Integer maxOccurs) {
        if (maxOccurs != null && maxOccurs == -1) {
            maxOccurs = null;
        }
        final Integer old = this.maxOccurs;
        this.maxOccurs = maxOccurs;
        firePropertyChange(TAG_MAX_OCCURS, old, maxOccurs);
    }

    public Integer getMinOccurs() {
        return minOccurs;
    }

    /**
     * Same -1 to null mapping as maxOccurs, so -1 can never be stored as a lower bound.
     */
    public void setMinOccurs(Integer minOccurs) {
        if (minOccurs != null && minOccurs == -1) {
            minOccurs = null;
        }
        final Integer old = this.minOccurs;
        this.minOccurs = minOccurs;
        firePropertyChange(TAG_MIN_OCCURS, old, minOccurs);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        final String old = this.name;
        this.name = name;
        firePropertyChange(TAG_NAME, old, name);
    }

    public Boolean getNillable() {
        return nillable;
    }

    public void setNillable(Boolean nillable) {
        final Boolean old = this.nillable;
        this.nillable = nillable;
        firePropertyChange(TAG_NILLABLE, old, nillable);
    }

    public Integer getOrder() {
        return order;
    }

    /**
     * -1 clears the order to null; any other integer, including other negatives, is stored
     * unchanged.
     */
    public void setOrder(Integer order) {
        if (order != null && order == -1) {
            order = null;
        }
        final Integer old = this.order;
        this.order = order;
        firePropertyChange(TAG_ORDER, old, order);
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        final String old = this.typeName;
        this.typeName = typeName;
        firePropertyChange(TAG_TYPE_NAME, old, typeName);
    }

    public String getTypeNamespace() {
        return typeNamespace;
    }

    public void setTypeNamespace(String typeNamespace) {
        final String old = this.typeNamespace;
        this.typeNamespace = typeNamespace;
        firePropertyChange(TAG_TYPE_NAMESPACE, old, typeNamespace);
    }

    public Boolean getWrapArray() {
        return wrapArray;
    }

    public void setWrapArray(Boolean wrapArray) {
        final Boolean old = this.wrapArray;
        this.wrapArray = wrapArray;
        firePropertyChange(TAG_WRAP_ARRAY, old, wrapArray);
    }

    public String getArrayTypeName() {
        return arrayTypeName;
    }

    /**
     * The parameter name differs from the field, but the value is stored in arrayTypeName and
     * reported under TAG_ARRAY_TYPE_NAME.
     */
    public void setArrayTypeName(String arrayItemTypeName) {
        final String old = this.arrayTypeName;
        this.arrayTypeName = arrayItemTypeName;
        firePropertyChange(TAG_ARRAY_TYPE_NAME, old, arrayItemTypeName);
    }

    public Boolean getArrayTypeAnonymous() {
        return arrayTypeAnonymous;
    }

    public void setArrayTypeAnonymous(Boolean arrayTypeAnonymous) {
        final Boolean old = this.arrayTypeAnonymous;
        this.arrayTypeAnonymous = arrayTypeAnonymous;
        firePropertyChange(TAG_ARRAY_TYPE_ANONYMOUS, old, arrayTypeAnonymous);
    }

    public String getArrayItemName() {
        return arrayItemName;
    }

    public void setArrayItemName(String arrayItemName) {
        final String old = this.arrayItemName;
        this.arrayItemName = arrayItemName;
        firePropertyChange(TAG_ARRAY_ITEM_NAME, old, arrayItemName);
    }

    public Boolean getArrayItemWildcard() {
        return arrayItemWildcard;
    }

    public void setArrayItemWildcard(Boolean arrayItemWildcard) {
        final Boolean old = this.arrayItemWildcard;
        this.arrayItemWildcard = arrayItemWildcard;
        firePropertyChange(TAG_ARRAY_ITEM_WILDCARD_NAME, old, arrayItemWildcard);
    }

    public Boolean getWildcard() {
        return wildcard;
    }

    public void setWildcard(Boolean wildcard) {
        final Boolean old = this.wildcard;
        this.wildcard = wildcard;
        firePropertyChange(TAG_WILDCARD_NAME, old, wildcard);
    }

    public Integer getWildcardVariety() {
        return wildcardVariety;
    }

    public void setWildcardVariety(Integer wildcardVariety) {
        final Integer old = this.wildcardVariety;
        this.wildcardVariety = wildcardVariety;
        firePropertyChange(TAG_WILDCARD_VARIETY_NAME, old, wildcardVariety);
    }

    public Integer getWildcardMode() {
        return wildcardMode;
    }

    public void setWildcardMode(Integer wildcardMode) {
        final Integer old = this.wildcardMode;
        this.wildcardMode = wildcardMode;
        firePropertyChange(TAG_WILDCARD_MODE_NAME, old, wildcardMode);
    }

    public String getWildcardNamespace() {
        return wildcardNamespace;
    }

    public void setWildcardNamespace(String wildcardNamespace) {
        final String old = this.wildcardNamespace;
        this.wildcardNamespace = wildcardNamespace;
        firePropertyChange(TAG_WILDCARD_NAMESPACE_NAME, old, wildcardNamespace);
    }

    public String getParentModelGroupCompositor() {
        return parentModelGroupCompositor;
    }

    public void setParentModelGroupCompositor(String parentModelGroupCompositor) {
        final String old = this.parentModelGroupCompositor;
        this.parentModelGroupCompositor = parentModelGroupCompositor;
        firePropertyChange(TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME, old, parentModelGroupCompositor);
    }

    public Integer getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(Integer timeZone) {
        final Integer old = this.timeZone;
        this.timeZone = timeZone;
        firePropertyChange(TAG_TIME_ZONE, old, timeZone);
    }

    /**
     * Extends the names from the superclass with the twenty settings of this class, in the same
     * order export writes them; a new setting needs adding here, in getPropertyValue, export and
     * overlay to be handled everywhere.
     */
    public Collection<String> getPropertyNames() {
        final Collection<String> names = super.getPropertyNames();
        names.add(TAG_EXCLUDE);
        names.add(TAG_NODE_TYPE);
        names.add(TAG_NAME);
        names.add(TAG_TYPE_NAME);
        names.add(TAG_TYPE_NAMESPACE);
        names.add(TAG_MIN_OCCURS);
        names.add(TAG_MAX_OCCURS);
        names.add(TAG_NILLABLE);
        names.add(TAG_ORDER);
        names.add(TAG_WRAP_ARRAY);
        names.add(TAG_ARRAY_TYPE_NAME);
        names.add(TAG_ARRAY_TYPE_ANONYMOUS);
        names.add(TAG_ARRAY_ITEM_NAME);
        names.add(TAG_ARRAY_ITEM_WILDCARD_NAME);
        names.add(TAG_WILDCARD_NAME);
        names.add(TAG_WILDCARD_VARIETY_NAME);
        names.add(TAG_WILDCARD_MODE_NAME);
        names.add(TAG_WILDCARD_NAMESPACE_NAME);
        names.add(TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME);
        names.add(TAG_TIME_ZONE);
        return names;
    }

    /**
     * Matches the name against each TAG_ constant in turn and returns the field through its
     * getter; a name that matches none, including null, is handed to the superclass, so inherited
     * properties still resolve.
     */
    public Object getPropertyValue(final String name) {
        if (TAG_EXCLUDE.equals(name)) {
            return getExclude();
        } else if (TAG_NODE_TYPE.equals(name)) {
            return getNodeType();
        } else if (TAG_NAME.equals(name)) {
            return getName();
        } else if (TAG_TYPE_NAME.equals(name)) {
            return getTypeName();
        } else if (TAG_TYPE_NAMESPACE.equals(name)) {
            return getTypeNamespace();
        } else if (TAG_MIN_OCCURS.equals(name)) {
            return getMinOccurs();
        } else if (TAG_MAX_OCCURS.equals(name)) {
            return getMaxOccurs();
        } else if (TAG_NILLABLE.equals(name)) {
            return getNillable();
        } else if (TAG_ORDER.equals(name)) {
            return getOrder();
        } else if (TAG_WRAP_ARRAY.equals(name)) {
            return getWrapArray();
        } else if (TAG_ARRAY_TYPE_NAME.equals(name)) {
            return getArrayTypeName();
        } else if (TAG_ARRAY_TYPE_ANONYMOUS.equals(name)) {
            return getArrayTypeAnonymous();
        } else if (TAG_ARRAY_ITEM_NAME.equals(name)) {
            return getArrayItemName();
        } else if (TAG_ARRAY_ITEM_WILDCARD_NAME.equals(name)) {
            return getArrayItemWildcard();
        } else if (TAG_WILDCARD_NAME.equals(name)) {
            return getWildcard();
        } else if (TAG_WILDCARD_VARIETY_NAME.equals(name)) {
            return getWildcardVariety();
        } else if (TAG_WILDCARD_MODE_NAME.equals(name)) {
            return getWildcardMode();
        } else if (TAG_WILDCARD_NAMESPACE_NAME.equals(name)) {
            return getWildcardNamespace();
        } else if (TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME.equals(name)) {
            return getParentModelGroupCompositor();
        } else if (TAG_TIME_ZONE.equals(name)) {
            return getTimeZone();
        } else {
            return super.getPropertyValue(name);
        }
    }

    /**
     * Lets the superclass write its own content first, then marks the element as version 2.0 and
     * appends one child element per setting, whether or not the value is null.
     */
    public void export(ExportImportContext exportImportContext, Element root)
            throws ExportImportException {
        super.export(exportImportContext, root);
        root.setAttribute("version", "2.0");
        root.addContent(ExportImportUtil.exportToElement(TAG_EXCLUDE, this.exclude));
        root.addContent(ExportImportUtil.exportToElement(TAG_NODE_TYPE, this.nodeType));
        root.addContent(ExportImportUtil.exportToElement(TAG_NAME, this.name));
        root.addContent(ExportImportUtil.exportToElement(TAG_TYPE_NAME, this.typeName));
        root.addContent(ExportImportUtil.exportToElement(TAG_TYPE_NAMESPACE, this.typeNamespace));
        root.addContent(ExportImportUtil.exportToElement(TAG_MIN_OCCURS, this.minOccurs));
        // Integer.MAX_VALUE is written as the word unbounded instead of its digits; for example
        // maxOccurs of Integer.MAX_VALUE exports as unbounded, while 5 exports as 5.
        if (maxOccurs != null && maxOccurs == Integer.MAX_VALUE) {
            root.addContent(ExportImportUtil.exportToElement(TAG_MAX_OCCURS, "unbounded"));
        } else {
            root.addContent(ExportImportUtil.exportToElement(TAG_MAX_OCCURS, this.maxOccurs));
        }
        root.addContent(ExportImportUtil.exportToElement(TAG_NILLABLE, this.nillable));
        root.addContent(ExportImportUtil.exportToElement(TAG_ORDER, this.order));
        root.addContent(ExportImportUtil.exportToElement(TAG_WRAP_ARRAY, this.wrapArray));
        root.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_TYPE_NAME, this.arrayTypeName));
        root.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_TYPE_ANONYMOUS, this.arrayTypeAnonymous));
        root.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_ITEM_NAME, this.arrayItemName));
        root.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_ITEM_WILDCARD_NAME, this.arrayItemWildcard));
        root.addContent(ExportImportUtil.exportToElement(TAG_WILDCARD_NAME, this.wildcard));
        root.addContent(ExportImportUtil.exportToElement(TAG_WILDCARD_VARIETY_NAME, this.wildcardVariety));
        root.addContent(ExportImportUtil.exportToElement(TAG_WILDCARD_MODE_NAME, this.wildcardMode));
        root.addContent(ExportImportUtil.exportToElement(TAG_WILDCARD_NAMESPACE_NAME, this.wildcardNamespace));
        root.addContent(ExportImportUtil.exportToElement(TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME, this.parentModelGroupCompositor));
        root.addContent(ExportImportUtil.exportToElement(TAG_TIME_ZONE, this.timeZone));
    }

    /**
     * Applies only the settings whose child element is present; a missing element leaves the
     * current value as it was, so an older export without some tags overlays cleanly. Values go
     * through the setters, so listeners are notified and -1 is mapped to null where the setter
     * does so.
     */
    public void overlay(ExportImportContext exportImportContext, Element root)
            throws ExportImportException {
        super.overlay(exportImportContext, root);
        if (root.getChild(TAG_EXCLUDE) != null) {
            setExclude(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_EXCLUDE)));
        }
        if (root.getChild(TAG_NODE_TYPE) != null) {
            setNodeType(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_NODE_TYPE)));
        }
        if (root.getChild(TAG_NAME) != null) {
            setName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_NAME)));
        }
        if (root.getChild(TAG_TYPE_NAME) != null) {
            setTypeName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_TYPE_NAME)));
        }
        if (root.getChild(TAG_TYPE_NAMESPACE) != null) {
            setTypeNamespace(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_TYPE_NAMESPACE)));
        }
        if (root.getChild(TAG_MIN_OCCURS) != null) {
            setMinOccurs(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_MIN_OCCURS)));
        }
        // The text is read first and compared with unbounded before any integer read, so that word
        // is turned back into Integer.MAX_VALUE and never reaches getInteger; this mirrors the
        // mapping in export.
        if (root.getChild(TAG_MAX_OCCURS) != null) {
            final Element child = ExportImportUtil.getChildElement(root, TAG_MAX_OCCURS);
            final String value = ExportImportUtil.getString(child);
            if ("unbounded".equals(value)) {
                setMaxOccurs(Integer.MAX_VALUE);
            } else {
                setMaxOccurs(ExportImportUtil.getInteger(child));
            }
        }
        if (root.getChild(TAG_NILLABLE) != null) {
            setNillable(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_NILLABLE)));
        }
        if (root.getChild(TAG_ORDER) != null) {
            setOrder(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_ORDER)));
        }

        if (root.getChild(TAG_WRAP_ARRAY) != null) {
            setWrapArray(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_WRAP_ARRAY)));
        }
        if (root.getChild(TAG_ARRAY_TYPE_NAME) != null) {
            setArrayTypeName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_ARRAY_TYPE_NAME)));
        }
        if (root.getChild(TAG_ARRAY_TYPE_ANONYMOUS) != null) {
            setArrayTypeAnonymous(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_ARRAY_TYPE_ANONYMOUS)));
        }
        if (root.getChild(TAG_ARRAY_ITEM_NAME) != null) {
            setArrayItemName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_ARRAY_ITEM_NAME)));
        }
        if (root.getChild(TAG_ARRAY_ITEM_WILDCARD_NAME) != null) {
            setArrayItemWildcard(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_ARRAY_ITEM_WILDCARD_NAME)));
        }

        if (root.getChild(TAG_WILDCARD_NAME) != null) {
            setWildcard(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_WILDCARD_NAME)));
        }
        if (root.getChild(TAG_WILDCARD_VARIETY_NAME) != null) {
            setWildcardVariety(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_WILDCARD_VARIETY_NAME)));
        }
        if (root.getChild(TAG_WILDCARD_MODE_NAME) != null) {
            setWildcardMode(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_WILDCARD_MODE_NAME)));
        }
        if (root.getChild(TAG_WILDCARD_NAMESPACE_NAME) != null) {
            setWildcardNamespace(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_WILDCARD_NAMESPACE_NAME)));
        }
        if (root.getChild(TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME) != null) {
            setParentModelGroupCompositor(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_PARENT_MODEL_GROUP_COMPOSITOR_NAME)));
        }
        if (root.getChild(TAG_TIME_ZONE) != null) {
            setTimeZone(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_TIME_ZONE)));
        }
    }

    /**
     * Returns null when the property carries no annotation under ANNOTATION_TYPE.
     */
    public static XMLFieldAnnotation getXMLFieldAnnotation(
            final TWClassProperty property) {
        return (XMLFieldAnnotation) property.getAnnotationByType(ANNOTATION_TYPE);
    }

    /**
     * With create true, a missing annotation is made with all settings null and attached to the
     * property before being returned, so later lookups find the same instance; with create false
     * this behaves like the one-argument form and may return null.
     */
    public static XMLFieldAnnotation getXMLFieldAnnotation(
            final TWClassProperty property, final boolean create) {
        XMLFieldAnnotation xMLFieldAnnotation = getXMLFieldAnnotation(property);
        if (xMLFieldAnnotation == null && create) {
            xMLFieldAnnotation = new XMLFieldAnnotation();
            property.addAnnotation(xMLFieldAnnotation);
        }
        return xMLFieldAnnotation;
    }

    /**
     * Builds a short summary that shows only the settings relevant to the node kind: wildcard
     * annotations show namespace, variety and mode instead of name and type, and element-only
     * settings appear only when nodeType is 1.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(1000);
        sb.append("XMLFieldAnnotation");
        sb.append('[');
        // Common
        sb.append(NODE_TYPE_ELEMENT.equals(nodeType) ? "ELEMENT" : "ATTRIBUTE").append(", ");
        // The null check comes first because unboxing a null Boolean would throw a
        // NullPointerException.
        if (this.wildcard != null && this.wildcard) {
            sb.append("WILDCARD").append(", ");
            sb.append("wildcardNamespace=").append(this.wildcardNamespace).append(", ");
            sb.append("wildcardVariety=").append(this.wildcardVariety).append(", ");
            sb.append("wildcardMode=").append(this.wildcardMode).append(", ");
        } else {
            sb.append("name=").append(this.name).append(", ");
            sb.append("typeName=").append(this.typeName).append(", ");
            sb.append("namespace=").append(this.typeNamespace).append(", ");
        }
        sb.append("wrapArray=").append(this.wrapArray).append(", ");
        // Elements
        if (NODE_TYPE_ELEMENT.equals(nodeType)) {
            sb.append("minOccurs=").append(this.minOccurs).append(", ");
            sb.append("maxOccurs=").append(this.maxOccurs).append(", ");
            // nillable is left out for wildcard elements, matching the wildcard branch above,
            // which also omits name and type.
            if (this.wildcard == null || !this.wildcard) {
                sb.append("nillable=").append(this.nillable).append(", ");
            }
            sb.append("order=").append(this.order).append(", ");
        }
        sb.append(']');
        return sb.toString();
    }

}
