/*
 * Holds a script-level value that is a record of named properties, a list of items, or both,
 * optionally bound to a TWClass that drives conversion and validation of values written through
 * the setters. The constructors create live state in an ActiveForm. Java serialization writes a
 * SerializedForm that keeps only the class ID. After deserialization the object stays inert until
 * setActivationVersioningContext has pushed root and local versioning contexts down the object
 * graph; the first later data access then goes through getActiveForm, which resolves the class in
 * those contexts and swaps in a fresh active form. The list side also tracks a most-recent-first
 * selection of indices, and SOAP descriptors and names ride along as stored values.
 */
package com.alvilin.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.core.helpers.XMLSerializationContext;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.utility.ThunderdomeMarker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

import alrano.TWList;

/**
 * An object that can be used for structured objects, records and primitive arrays.
 */
public class TWObject implements Serializable, alrano.TWObject, TWList
{
    private static final Category logger = Logger.getLogger(TWObject.class);
    private static final long serialVersionUID = 1564839841252071151L;

    /**
     * Object kinds: TYPE_BOTH objects carry both a property map and an item list and pass every
     * checkObjectType test, TYPE_PROPERTIES carry only the map and TYPE_ARRAY only the list; the
     * int constructor allocates collections accordingly.
     */
    public static final int TYPE_BOTH = 0;
    public static final int TYPE_PROPERTIES = 1;
    public static final int TYPE_ARRAY = 2;

    /** activeForm is null while the object is in its serialized form **/
    private transient ActiveForm activeForm; {activeForm = new ActiveForm();}

    /** serializedForm is null once the object has been activated **/
    private SerializedForm serializedForm;

    /**
     * Written with the object by default serialization; when null, getInternalScriptableClassName
     * falls back to a fixed default class name.
     */
    private String internalScriptableClassName;

    /**
     * Created lazily by defineSOAPProperty and kept in definition order; like the other SOAP
     * fields it is a plain stored value that is serialized along with serializedForm.
     */
    private List<TWObjectSOAPPropertyDescriptor> soapPropertyDescriptors;
    private String soapTypeNS;
    private String soapTypeLocalPart;
    private String soapElementName;
    private String soapElementNS;

    /**
     * Live state of the object; it is transient and is rebuilt from SerializedForm by
     * getActiveForm after deserialization.
     */
    private static class ActiveForm
    {
        private int type;
        private Map<String, Object> properties;
        private List<Object> array;
        /**
         * Selected list indices, most recently selected first; null for TYPE_PROPERTIES objects.
         */
        private List<Integer> selectedListIndices;

        /**
         * Context used to resolve the class references of properties; setTWClass and
         * setArrayItemTWClass replace it with the bound class's own context.
         */
        private VersioningContext versioningContext;
        /**
         * Class of the object itself when arrayOfTWClass is false, or of each list item when it is
         * true; null for untyped records and lists.
         */
        private TWClass twClass;
        private boolean arrayOfTWClass;
    }

    /**
     * Wire form built by writeObject: the class is stored only as its ID, while property values,
     * items and selection are the same collection objects the active form used.
     */
    private static class SerializedForm implements Serializable
    {
        private static final long serialVersionUID = 1564839841252071151L;

        private int type;
        private Map<String, Object> properties;
        private List<Object> array;
        private boolean arrayOfTWClass;
        private List<Integer> selectedListIndices = CollectionsFactory.newLinkedList();

        private VersioningContext originalVersioningContext;
        private ID<POType.TWClass> twClassId;

        /**
         * Not written to the stream; filled by setActivationVersioningContext after
         * deserialization and read by getActiveForm to look the class up.
         */
        private transient VersioningContext activationRootVersioningContext;
        private transient VersioningContext activationLocalVersioningContext;
        /**
         * Depth at which the contexts were recorded, counted from 1 at the top-level object; 0
         * means no contexts have been set yet.
         */
        private transient int activationLocalVersioningContextDepth;
    }

    /**
     * Creates an untyped object that can hold both properties and list items, keeping the given
     * context for later class lookups.
     */
    public static TWObject newArbitraryObject(VersioningContext context) {
        return new TWObject(context, TYPE_BOTH);
    }
    
    public static TWObject newRecord(VersioningContext baseContext)
    {
        return new TWObject(baseContext, TYPE_PROPERTIES);
    }

    public static TWObject newUntypedArray(VersioningContext baseContext) {
        return new TWObject(baseContext, TYPE_ARRAY);
    }

    /**
     * Creates an empty TYPE_PROPERTIES object and binds it to the class; with an empty map
     * setTWClass has nothing to revalidate, so only the type, class and context are set.
     */
    public static TWObject newObject(TWClass type) {
        TWObject rc = new TWObject(TYPE_PROPERTIES);
        rc.setTWClass(type);
        return rc;
    }

    /**
     * Unlike newObject, the class is not bound: the map is pre-filled with each declared property
     * name mapped to null while twClass and the versioning context stay null, so the result is
     * still an untyped structure.
     */
    public static TWObject newProptotype(TWClass type) {
        return new TWObject(TYPE_PROPERTIES, type);
    }

    /**
     * Wraps the ID in a local reference before resolving it.
     */
    public static TWObject newObject(VersioningContext context, ID<POType.TWClass> classId) {
        return newObject(context, Reference.getLocalReference(classId));
    }
    
    /**
     * Resolves the reference in the given context; a lookup failure is logged and rethrown
     * unchecked.
     */
    public static TWObject newObject(VersioningContext context, Reference<POType.TWClass> classRef) {
        try {
           return TWObject.newObject(TWClassFactory.getInstance().findByPrimaryKey(context, classRef));
        } catch (AlraNoException e) {
            logger.error("Couldn't create object with unknown type ", e);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Creates an empty list whose items must match the class; getTWClass then returns the item
     * class and getArrayItemTWClassId its ID.
     */
    public static TWObject newTypedArray(TWClass type) {
        TWObject rc = new TWObject(TYPE_ARRAY);
        rc.setArrayItemTWClass(type);
        return rc;
    }

    public static TWObject newTypedArray(VersioningContext context, ID<POType.TWClass> classId) {
        return newTypedArray(context, Reference.getLocalReference(classId));
    }

    public static TWObject newTypedArray(VersioningContext context, Reference<POType.TWClass> classRef) {
        try {
           return TWObject.newTypedArray(TWClassFactory.getInstance().findByPrimaryKey(context, classRef));
        } catch (AlraNoException e) {
            logger.error("Couldn't create object with unknown type ", e);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }
    
    /**
     * Allocates only what the kind needs: for TYPE_ARRAY the list and selection, for
     * TYPE_PROPERTIES the map, for TYPE_BOTH all three.
     */
    protected TWObject(int type)
    {
        this.activeForm.type = type;
        if(type != TYPE_PROPERTIES) {
            this.activeForm.array = CollectionsFactory.newArrayList();
            this.activeForm.selectedListIndices = CollectionsFactory.newLinkedList();
        }
        if(type != TYPE_ARRAY) this.activeForm.properties = CollectionsFactory.newHashMap();
    }

    /**
     * Used to create a prototype object
     * @param type
     * @param twClass
     */
    protected TWObject(int type, TWClass twClass) {
        // Pre-fills the property map from the class definition without storing the class.
        this(type);
        Map properties = this.activeForm.properties;
        List<TWClassProperty> propertyDefs = twClass.getDefinition().getProperties();
        for (TWClassProperty property : propertyDefs) {
            properties.put(property.getName(), null);
        }
    }
    /**
     * Records the context later used to resolve classes named by values.
     */
    protected TWObject(VersioningContext context, int type)
    {
        this(type);
        this.activeForm.versioningContext = context;
    }

    /**
     * Returns null for any object that isArray reports as a list, because for typed lists twClass
     * holds the item class rather than the object's own class.
     */
    public ID<POType.TWClass> getTWClassId() {
        ActiveForm data = this.getActiveForm();
        return this.isArray() ? null : (data.twClass == null ? null : data.twClass.getId());
    }

    protected VersioningContext getVersioningContext() {
        return this.getActiveForm().versioningContext;
    }

    /**
     * Handle a cast to a new TWClass, keeping whether this object is an array.
     * @param newContext
     * @param newTWClassId
     */
    public void cast(VersioningContext newContext, ID<POType.TWClass> newTWClassId) {
        // Arrayness is kept: a list is cast to a new item class and anything else to a new object
        // class. The check runs first and throws unless the current class is absent or named ANY,
        // so only untyped or ANY-typed objects reach the re-binding.
        boolean newArray = this.isArray();
        this.assertTypeCastValid(newContext, newTWClassId, newArray );
        try {
            TWClass newTWClass = TWClassFactory.getInstance().findByPrimaryKey(newContext, newTWClassId);
              
                
            if(newArray)
                this.setArrayItemTWClass(newTWClass);
            else
                this.setTWClass(newTWClass);
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }
    
    /**
     * Binds the object to a class and revalidates the existing properties against it; type, class
     * and context are assigned before the loop because getDeclaredPropertyByName and
     * getVersioningContext read them.
     */
    protected void setTWClass(TWClass twClass)
    {
        ActiveForm data = this.getActiveForm();

        data.type = TYPE_PROPERTIES;
        data.versioningContext = twClass.getVersioningContext();
        data.twClass = twClass;
        data.arrayOfTWClass = false;

        try {
            if(data.properties != null) {
                for(Map.Entry<String, Object> entry : data.properties.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();


                    // Throws when the key is not declared by the new class, so a record can only
                    // be bound to a class that declares all of its property names.
                    TWClassProperty property = this.getDeclaredPropertyByName(key);
                    // validate naming
                    TWClass propertyClass = TWClassFactory.getInstance().findByPrimaryKey(data.versioningContext, property.getClassRef());

                    // Untyped structure values are cast to the property's declared class, resolved
                    // from this object's context, both for array properties and for complex-type
                    // properties.
                    if(property.isArrayProperty() && value instanceof TWObject && ((TWObject) value).isStructure()){
                        ResolvedID<POType.TWClass> rid = Reference.resolve(this.getVersioningContext(), property.getClassRef());
                        ((TWObject) value).cast(rid.getVersioningContext(), rid.getId());
                    } else if(propertyClass.isComplexType() && value instanceof TWObject && ((TWObject) value).isStructure()) {
                        ResolvedID<POType.TWClass> rid = Reference.resolve(this.getVersioningContext(), property.getClassRef());
                        ((TWObject) value).cast(rid.getVersioningContext(), rid.getId());
                    }
                    
                    // Array properties are only checked; scalar values are converted, checked, and
                    // written back when conversion returned a different object. Overwriting an
                    // existing key is not a structural change, so the ongoing entry iteration is
                    // not disturbed.
                    if(property.isArrayProperty())
                        propertyClass.assertValidArrayValue(value);
                    else {
                        Object value2 = propertyClass.convertValue(value);
                        propertyClass.assertValidValue(value2);
                        if(value2 != value) getProperties().put(key, value2);
                    }
                }
            }

        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }
    
    /**
     * Returns silently for untyped objects and objects of class ANY; in every other case it looks
     * up the target class only to build names such as Name[] or Name and then throws a type cast
     * error naming the old and new types, with lookup failures rethrown unchecked.
     */
    private void assertTypeCastValid(VersioningContext newContext, ID<POType.TWClass> newTWClassId, boolean newArray) {
    	ActiveForm data = this.getActiveForm();
    	if(data.twClass == null || data.twClass.getName().equals("ANY")) return; // always ok
    	
    	String oldName, newName;
    	try {
        	if(!this.isArray()) 
        		oldName = data.twClass.getName();
        	else	
        		oldName = data.twClass.getName() + "[]";
        	
        	TWClass newTWClass = TWClassFactory.getInstance().findByPrimaryKey(newContext, newTWClassId);
        	
        	if(newArray)
        		newName = newTWClass.getName() + "[]";
        	else
        		newName = newTWClass.getName();
                
                
    	} catch (AlraNoException e) {
    		throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    	}
    	
    	throw new AlraNoRuntimeException("core.TWObject.type_cast_error", new String[] {oldName, newName});
    }
    
    /**
     * Non-null only for typed lists, where twClass is the item class.
     */
    public ID<POType.TWClass> getArrayItemTWClassId() {
        ActiveForm data = this.getActiveForm();
        return data.arrayOfTWClass ? (data.twClass == null ? null : data.twClass.getId()) : null;
    }

    /**
     * Binds the object as a typed list: untyped structure items are cast to the item class when it
     * is a complex type, then each item is converted and checked, and the first invalid item
     * throws.
     */
    protected void setArrayItemTWClass(TWClass twClass) {
        ActiveForm data = this.getActiveForm();

        data.type = TYPE_ARRAY;
        data.versioningContext = twClass.getVersioningContext();
        data.twClass = twClass;
        data.arrayOfTWClass = true;
        
        try {
        	if(data.array != null) {
        		for(Object value : data.array) {
	        		if(twClass.isComplexType() && value instanceof TWObject && ((TWObject) value).isStructure())
	        				((TWObject) value).cast(twClass.getVersioningContext(), twClass.getId());
	        			
	        		Object value2 = twClass.convertValue(value);
	        		twClass.assertValidValue(value2);
	        	}
        	}   
        		
        } 
        catch (AlraNoException e) {
        	throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        
    }

    /**
     * True for TYPE_ARRAY objects, and for TYPE_BOTH objects once their list holds at least one
     * item; a TYPE_BOTH object with an empty list counts as not a list. This answer steers
     * getTWClassId, getTWClassName, toXML and serializeToXML.
     */
    public boolean isArray()
    {
        ActiveForm active = this.getActiveForm();
        return (active.type == TYPE_ARRAY ) || (active.array != null && !active.array.isEmpty());
    }
    
    /**
     * Reads the list directly, so it needs an object created with a list, that is TYPE_BOTH or
     * TYPE_ARRAY.
     */
    public boolean isEmptyArray() {
        return this.getActiveForm().array.isEmpty();
    }

    public int getType() {
        return this.getActiveForm().type;
    }

    public String toXMLString() {
        return XMLUtilities.getXMLAsString(this.toXML());
    }

    /**
     * True whenever no class is bound, whether the object holds properties, items or both; cast
     * and setTWClass use it to pick values that still need typing.
     */
    public boolean isStructure()
    {
        return getActiveForm().twClass == null;
    }

    /**
     * An untyped object counts as ANY[] exactly when it is a list; a typed list answers from its
     * item class.
     */
    public boolean isArrayOfANY()
    {
        ID<POType.TWClass> arrayItemTWClassId = getArrayItemTWClassId();
        if (arrayItemTWClassId == null) {
            return this.isArray();
        }
        TWClass arrayItemClass = getTWClass();
        return arrayItemClass.isANY();
    }

    public Element toXML()
    {
        // On the server the configured old XML format takes precedence; otherwise the serializer
        // is told whether to write a list.
        if(TWEnvironment.isServer() && TWConfiguration.getInstance().getServer().isUseOldXmlFormat())
            return SymbolTableObjectHelperRegistry.toXML(this);

        return VariableObjectSerializer.serialize(this, null, this.isArray(), getVersioningContext());
    }

    public void serializeToXML(Element element, XMLSerializationContext context)
    {

        // Lists are written first as an arrayElement with a size attribute and one item child per
        // entry, where a null entry gives an empty item; properties follow as property elements
        // carrying the name, with null values left empty. A TYPE_BOTH object with an empty list
        // writes no arrayElement.
        if(this.isArray()) {
            Element arrayElement = new Element("arrayElement");
            List<Object> array = this.getActiveForm().array;
            arrayElement.setAttribute("size", array.size()+"");
            for(int i = 0; i < array.size(); i++) {
                Object currentObject = array.get(i);
                Element item;
                if(currentObject != null) {
                    item = new Element("item");
                    SymbolTableObjectHelperRegistry.serializeToXML((Serializable) currentObject, item, context);
                }
                else item = new Element("item");

                arrayElement.addContent(item);
            }
            element.addContent(arrayElement);
        }

        if (this.getProperties() != null) {
            for (Map.Entry<String, Object> entry : this.getProperties().entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                Element prop = new Element("property");
                prop.setAttribute("name", key);
                if (value != null) {
                    SymbolTableObjectHelperRegistry.serializeToXML((Serializable) value, prop, context);
                }
                element.addContent(prop);
            }
        }
    }

    /**
     * Checks the object kind and, for complex classes, that the name is declared; an untyped
     * record returns null for any name it does not hold.
     */
    public Object getPropertyValue(String id)
    {
        try{
            checkObjectType(TYPE_PROPERTIES);
            checkPropertyName(id);
            return getProperties().get(id);
        }
        catch (AlraNoException e) {
           throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

    }

    /**
     * Returns null for untyped objects and for lists, since getTWClassId is null for both; for a
     * typed structure a missing name raises an unchecked error naming the property and class.
     */
    public TWClassProperty getDeclaredPropertyByName(String name)  throws AlraNoException {
        ID<POType.TWClass> twClassId = getTWClassId();
        if (twClassId != null)
        {
            TWClass twClass = getTWClass();
            TWClassProperty property = twClass.getDefinition().getPropertyByName(name);
            if (property == null)
            {
                throw new AlraNoRuntimeException("core.TWObject.no_such_property", new String[]{name, twClass.getName()});
            }
            return property;
        }
        return null;
    }

    /**
     * The value is converted to a supported form and checked before it is stored, so a rejected
     * value leaves the map unchanged.
     */
    public void setPropertyValue(String id, Object value)
    {
        try
        {
            checkObjectType(TYPE_PROPERTIES);
            checkPropertyName(id);

            // On a typed object the expected class comes from the declared property; on an untyped
            // one it is found by the name the registry gives the value's type, while TWObject and
            // unsupported values get no expected class and no class check.
            TWClass expectedTWClass = null;
            boolean isArrayOf = false;
            if (getTWClassId() != null) {
                TWClassProperty property = getDeclaredPropertyByName(id);
                Reference<POType.TWClass> propertyRef = property.getClassRef();
                expectedTWClass = TWClassFactory.getInstance().findByPrimaryKey(getVersioningContext(), propertyRef);
                isArrayOf = property.isArrayProperty();
            } else if (!(value instanceof TWObject) &&
                    value instanceof Serializable &&
                    SymbolTableObjectHelperRegistry.isObjectSupported(value)){
                String twClassName = SymbolTableObjectHelperRegistry.getTWClassName((Serializable) value);
                Reference<POType.TWClass> expectedTWClassRef = ReferenceHelper.getClassByName(getVersioningContext(), twClassName);
                expectedTWClass = TWClassFactory.getInstance().findByPrimaryKey(getVersioningContext(), expectedTWClassRef);
            }

            //if we want to, we can re-target the value to an "expected" class in forms and spots where we want to;
            value = SymbolTableObjectHelperRegistry.toSTSupportedObject(value, expectedTWClass, isArrayOf);

            // Checked after conversion so values the registry cannot hold are rejected before
            // storage.
            SymbolTableObjectHelperRegistry.assertObjectIsSupported(value);
            if (expectedTWClass != null)
            {
                if (isArrayOf)
                {
                    expectedTWClass.assertValidArrayValue(value);
                }
                else
                {
                    expectedTWClass.assertValidValue(value);
                }
            }

            getProperties().put(id, value);
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Sets entries one by one in the map's key order; if one fails, those already set stay set.
     */
    public void setPropertyValue(Map<String, Object> map)
    {
        for (String s : map.keySet()) {
            setPropertyValue(s, map.get(s));
        }
    }
    
    /*
     * Used by some areas that pass in additional information about an incoming property.
     */
    public void setPropertyValue(String id, Object value, TWClass expectedTWClass)     
    {
    	// The caller supplies the expected class, which replaces the declared property class for
    	// conversion and checking; arrayness is still read from this object's own class
    	// definition, so the object must be typed.
    	try
    	{
    		checkObjectType(TYPE_PROPERTIES);
    		checkPropertyName(id);
    		
            TWClassProperty property = getTWClass().getDefinition().getPropertyByName(id);
            boolean isArrayOf = property.isArrayProperty();
            
            value = SymbolTableObjectHelperRegistry.toSTSupportedObject(value, expectedTWClass, isArrayOf);

            SymbolTableObjectHelperRegistry.assertObjectIsSupported(value);

    		// With no expected class the value is stored after the support check alone.
    		if(expectedTWClass!= null) {
	            if (isArrayOf)
	            {
	                expectedTWClass.assertValidArrayValue(value);
	            }
	            else
	            {
	                expectedTWClass.assertValidValue(value);
	            }
    		
    		}
            
            getProperties().put(id, value);
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    	 		
    }
    
    /**
     * TYPE_BOTH objects pass every request. On a mismatch the message follows the object's own
     * kind: a list asked for properties gets must_be_array, a properties object asked for a list
     * gets must_be_structure.
     */
    protected void checkObjectType(int requiredType)
    {

        int type = this.getType();
        
        //typeless, fine & dandy
        if(type == TWObject.TYPE_BOTH) return;
        
        if(requiredType != type)
        {
        	if(type == TWObject.TYPE_ARRAY) {
        		throw new AlraNoRuntimeException("core.TWObject.must_be_array", 
        				new String[] { this.toString() });
        	}
            throw new AlraNoRuntimeException("core.TWObject.must_be_structure", 
            		new String[] { this.toString() });
        }
    }

    /**
     * Only typed objects whose class is a complex type restrict names; untyped objects and simple
     * classes accept any name.
     */
    protected void checkPropertyName(String name) throws AlraNoException {
        if(getTWClassId() != null) {
            TWClass twClass = this.getTWClass();
            // assert naming
            if(twClass.isComplexType())
                assertPropertyExists(twClass, name);
        }
    }

    /**
     * Linear scan of the declared properties by exact, case-sensitive name; unlike
     * getDeclaredPropertyByName it throws the checked exception.
     */
    protected static void assertPropertyExists(TWClass twClass, String name) throws AlraNoException {
        List<TWClassProperty> properties = twClass.getDefinition().getProperties();
        for (TWClassProperty property : properties) {
            if(name.equals(property.getName())) return;
        }
        throw new AlraNoException(MessageCache.getInstance().getMessage("core.TWObject.no_such_property",name, new Object[]{twClass.getName()}));
    }
    
    /**
     * Untyped lists accept any value; typed lists check it against the item class.
     */
    private void assertValidArrayTypeValue(Object value) {
    	try {
        	if(this.getArrayItemTWClassId() != null) {
        		TWClass arrayItemClass = this.getTWClass();
        	    arrayItemClass.assertValidValue(value);
        	
        	}
    	}
    	catch(AlraNoException exception) {
    		throw AlraNoRuntimeException.asAlraNoRuntimeException(exception);
    	}
    	
    }
    
    /**
     * A read-only view over the live key set, so later property changes show through it.
     */
    public Set<String> getPropertyNames()
    {
        return Collections.unmodifiableSet(getProperties().keySet());
    }

    /**
     * Read-only view over the live list.
     */
    public List<Object> getUnmodifiableArray()
    {
        return Collections.unmodifiableList(getActiveForm().array);
    }

    /**
     * Return the size of the array
     * returns 0 if no array interface is being used
     */
    public int getArraySize()
    {
        if (getActiveForm().array == null)
        {
            return 0;
        }
        else
        {
            return getActiveForm().array.size();
        }
    }

    /**
     * Return the data at index specified
     */
    public Object getArrayData(int index)
    {
        return getActiveForm().array.get(index);
    }

    /**
     * Drops the index from the selection before removing the element.
     */
    public void removeIndex(int index) {
        listRemoveSelected(index);
        getActiveForm().array.remove(index);
    }

    public void removeProperty(String name) {
        getProperties().remove(name);
    }

    /**
     * Shared by the list setters: checks the kind, then returns a TWObject already typed to the
     * item class unchanged; anything else is converted toward the item class, or generically for
     * untyped lists, and checked. Because getTWClassId is null for lists, only structure values
     * can take that shortcut.
     */
    private Object doProcessArrayValue(Object value) {
        checkObjectType(TYPE_ARRAY);

        ID<POType.TWClass> arrayItemTWClassId = this.getArrayItemTWClassId();
        if(value instanceof TWObject) {
            ID<POType.TWClass> twClassId = ((TWObject) value).getTWClassId();

            if (twClassId != null && ((Object) twClassId).equals(arrayItemTWClassId)) {
                // nothing to do: already of the array item class
                return value;
            }
        }

        TWClass expectedTWClass = null;
        if (arrayItemTWClassId != null) {
            expectedTWClass = this.getTWClass();
        }
        value = SymbolTableObjectHelperRegistry.toSTSupportedObject(value, expectedTWClass, false);

        assertValidArrayTypeValue(value);
        return value;
    }

    public void setArrayData(int index, Object value)
    {
        // Processing runs before the list changes, so a rejected value leaves the list untouched.
        value = doProcessArrayValue(value);
        getActiveForm().array.set(index, value);
    }

    public void addArrayData(Object value)
    {
        value = doProcessArrayValue(value);
        getActiveForm().array.add(value);
    }

    public void addArrayData(int pos, Object value)
    {
        value = doProcessArrayValue(value);
        getActiveForm().array.add(pos, value);
    }

    public String getInternalScriptableClassName()
    {
        if (internalScriptableClassName == null) {
            return "com.alvilin.core.script.js.TWObjectScriptable";
        } else {
            return internalScriptableClassName;
        }
    }

    public void setInternalScriptableClassName(String internalScriptableClassName)
    {
        this.internalScriptableClassName = internalScriptableClassName;
    }

    /**
     * Names typed objects by class, with [] for typed lists; untyped lists are ANY[] and
     * everything else, including a TYPE_BOTH object with an empty list, is Record.
     */
    public String getTWClassName() throws AlraNoException
    {
        ActiveForm data = this.getActiveForm();
        if (data.twClass != null) {
            TWClass twClass = this.getTWClass();
            if (data.arrayOfTWClass) {
                return twClass.getName() + "[]";
            }
            else {
                return twClass.getName();
            }
        } else {
            if (this.isArray()) {
                return "ANY[]";
            } else {
                return "Record";
            }
        }
    }

    /**
     * Descriptors are appended without a duplicate check; getSOAPPropertyDescriptor returns the
     * first one with a matching name.
     */
    public void defineSOAPProperty(String propName, String typeNamespace, String typeLocalPart, boolean isAttribute, String propertyNS)
    {
        TWObjectSOAPPropertyDescriptor descriptor = new TWObjectSOAPPropertyDescriptor(propName, propertyNS, typeNamespace, typeLocalPart, isAttribute);
        if(soapPropertyDescriptors==null) {
            soapPropertyDescriptors = CollectionsFactory.newArrayList();
        }
        soapPropertyDescriptors.add(descriptor);
    }
    /**
     * Returns null when no descriptor was ever defined, and otherwise a new list of names in
     * definition order.
     */
    public List<String> getSoapOrderedDefinedPropertyNames()
    {
        if(soapPropertyDescriptors==null) {
            return null;
        }

        List<String> result = new ArrayList<String>();
        for (TWObjectSOAPPropertyDescriptor current : soapPropertyDescriptors) {
            result.add(current.getPropName());
        }

        return result;
    }

    public TWObjectSOAPPropertyDescriptor getSOAPPropertyDescriptor(String propName) {
        if(soapPropertyDescriptors==null) {
            return null;
        }

        for (TWObjectSOAPPropertyDescriptor current : soapPropertyDescriptors) {
            if(propName.equals(current.getPropName())) {
                return current;
            }
        }

        return null;
    }

    public void setSOAPType(String typeNS, String typeLocalPart)
    {
        this.soapTypeNS = typeNS;
        this.soapTypeLocalPart = typeLocalPart;
    }

    public String getSOAPTypeNS()
    {
        return soapTypeNS;
    }

    public String getSOAPTypeLocalPart()
    {
        return soapTypeLocalPart;
    }
    public String getSOAPElementName()
    {
        return soapElementName;
    }

    public void setSOAPElementName(String soapElementName)
    {
        this.soapElementName = soapElementName;
    }

    public String getSOAPElementNS()
    {
        return soapElementNS;
    }

    public void setSOAPElementNS(String soapElementNS)
    {
        this.soapElementNS = soapElementNS;
    }

    /**
     * Removes by value, since the index is boxed, so whichever position holds it is cleared; an
     * unselected index is ignored.
     */
    public void listRemoveSelected(int index) {
        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        selectedListIndices.remove(Integer.valueOf(index));
    }

    /**
     * Moves the index to the front of the selection, so selecting 5 while [2, 5] is selected gives
     * [5, 2]; only the upper bound is checked, and non-lists ignore the call.
     */
    public void listAddSelected(int index) {
        if(!isArray()) return;
        if(index >= this.getArraySize()) {
            throw new ArrayIndexOutOfBoundsException("Trying to select index " + index + " larger than max allowable value of " + (this.getArraySize() - 1));
        }
        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        Integer i = index;
        // The boxed Integer picks List.remove(Object), removing the value rather than the entry at
        // that position.
        selectedListIndices.remove(i);
        selectedListIndices.add(0, i);
    }

    public void listClearAllSelected() {
        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        selectedListIndices.clear();
    }

    public boolean listIsSelected(int index) {
        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        return selectedListIndices.contains(index);
    }

    /**
     * The front entry is the latest selection; -1 means not a list or nothing selected.
     */
    public int listSelectedIndex() {
        if(!isArray()) return -1;
        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        return  (selectedListIndices.isEmpty()) ? -1 : selectedListIndices.get(0);
    }

    /**
     * Copies the selection in most-recent-first order; empty for non-lists.
     */
    public ArrayList<Integer> listAllSelectedIndices() {
        ArrayList<Integer> selectedIndices = CollectionsFactory.newArrayList();
        if(isArray()) {
            List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
            for (int i = 0; i < selectedListIndices.size(); i++) {
                Integer integer = selectedListIndices.get(i);
                selectedIndices.add(integer);
            }
        }
        return selectedIndices;
    }

    /**
     * Returns the element at the latest selected index, or null when not a list or nothing is
     * selected.
     */
    public Object listSelected() {
        if(!isArray()) return null;

        List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
        return selectedListIndices.isEmpty() ? null :  getActiveForm().array.get(selectedListIndices.get(0));
    }

    /**
     * Maps each selected index to its element, latest first.
     */
    public ArrayList<Object> listAllSelected() {
        ArrayList<Object> selectedObjects = CollectionsFactory.newArrayList();
        if(isArray()) {
            List<Integer> selectedListIndices = getActiveForm().selectedListIndices;
            for (int i = 0; i < selectedListIndices.size(); i++) {
                Integer integer = selectedListIndices.get(i);
                selectedObjects.add(getActiveForm().array.get(integer));
            }
        }
        return selectedObjects;
    }

    /**
     * Reads the fields directly instead of calling getActiveForm, so it works on an unactivated
     * object without activating it; writeObject and setActivationVersioningContext put it in their
     * error messages.
     */
    public String toString()
    {
        ThunderdomeMarker.todo( "THU-1790" );

        StringBuffer sb = new StringBuffer("TWObject[");
        sb.append("(Active: ");
        int type;
        ID<POType.TWClass> twClassId;
        Map<String, Object> properties;
        if (activeForm != null)
        {
            sb.append('Y');
            type = activeForm.type;
            twClassId = (activeForm.twClass != null) ? activeForm.twClass.getId() : null;
            properties = activeForm.properties;
        }
        else
        {
            sb.append('N');
            type = serializedForm.type;
            twClassId = serializedForm.twClassId;
            properties = serializedForm.properties;
        }
        sb.append("), (Type: ").append(type).append(")");
        if (twClassId != null)
        {
            sb.append(", (TWClassID: ").append(twClassId).append(")");
        }
        if (properties != null && !properties.isEmpty())
        {
            sb.append(", (Property names: ");
            for (Iterator<String> iterator = properties.keySet().iterator(); iterator.hasNext();)
            {
                String s = iterator.next();
                sb.append(s);
                if (iterator.hasNext())
                {
                    sb.append(", ");
                }
            }
            sb.append(")");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Like the other accessors it activates the object on first use after deserialization.
     */
    protected Map<String, Object> getProperties()
    {
        return getActiveForm().properties;
    }

    public TWClass getTWClass()
    {
        return getActiveForm().twClass;
    }

    /**
     * Top-level entry point: records the contexts at depth 1 and pushes them down to nested
     * TWObjects.
     */
    public void setActivationVersioningContext(VersioningContext rootContext, VersioningContext localContext, boolean ignoreWhenRestored)
    {
        setActivationVersioningContext(rootContext, localContext, ignoreWhenRestored, 1);
    }

    protected void setActivationVersioningContext(VersioningContext rootContext, VersioningContext localContext, boolean ignoreWhenRestored, int depth)
    {
        // An active object has no serialized form; it is skipped or rejected depending on
        // ignoreWhenRestored, and nested active objects are handled the same way during the
        // recursion.
        if (serializedForm == null)
        {
            // already restored objects are skipped when requested
            if (ignoreWhenRestored) return;
            throw new IllegalStateException("" + this + " already actually restored");
        }

        // Contexts are recorded the first time or when the object is reached by a shorter path:
        // reached at depth 3 and later at depth 2, it is updated and its children revisited at 3;
        // reached again at depth 4, it is left alone. Because depth grows along every path, a
        // cycle back to an ancestor is not re-entered.
        if (serializedForm.activationLocalVersioningContextDepth == 0 || depth < serializedForm.activationLocalVersioningContextDepth)
        {
            serializedForm.activationRootVersioningContext = rootContext;
            serializedForm.activationLocalVersioningContext = localContext;
            serializedForm.activationLocalVersioningContextDepth = depth;
            if (serializedForm.properties != null) {
                for (Object obj : serializedForm.properties.values()) {
                    if (obj instanceof TWObject) {
                        ((TWObject) obj).setActivationVersioningContext(rootContext, localContext, ignoreWhenRestored, depth+1);
                    }
                }
            }
            if (serializedForm.array != null) {
                for (Object obj : serializedForm.array) {
                    if (obj instanceof TWObject) {
                        ((TWObject) obj).setActivationVersioningContext(rootContext, localContext, ignoreWhenRestored, depth+1);
                    }
                }
            }
        }
    }

    /**
     * After deserialization activeForm is null, since the field is transient and Java does not run
     * instance initializers of a Serializable class when reading it; the first access here turns
     * the serialized form into an active one.
     */
    private ActiveForm getActiveForm()
    {
        if (activeForm != null) {
            return activeForm;
        }


        VersioningContext localContext = serializedForm.activationLocalVersioningContext;
        VersioningContext rootContext = serializedForm.activationRootVersioningContext;

        // Both contexts must have been set through setActivationVersioningContext before any data
        // is read.
        if(localContext == null || rootContext == null) {
            throw new IllegalStateException("TWObject should have been activated after de-serialization via activate() method");
        }

        try {
            TWClass twClass = null;
            // The class ID is tried in order: directly in the local context, then by breadth-first
            // reference search from it, then directly in the root context, then by search from the
            // root; if all fail an unchecked error is thrown.
            if (serializedForm.twClassId != null)
            {
                twClass = TWClassFactory.getInstance().findQuietlyByPrimaryKey(localContext, serializedForm.twClassId);

                // fall back to searching the local context, then the root context
                if (twClass == null)
                {
                    Reference<POType.TWClass> classRef = ReferenceHelper.breadthFirstIdSearch(localContext, serializedForm.twClassId);
                    if (classRef == null)
                    {
                        twClass = TWClassFactory.getInstance().findQuietlyByPrimaryKey(rootContext, serializedForm.twClassId);
                        if (twClass == null)
                        {
                            classRef = ReferenceHelper.breadthFirstIdSearch(rootContext, serializedForm.twClassId);
                            if (classRef == null) {
                                throw new AlraNoRuntimeException("Attempt to access TWObject with classId " + serializedForm.twClassId + " that is not available " +
                                        "rootContext=" + rootContext);
                            }

                            twClass = TWClassFactory.getInstance().findByPrimaryKey(rootContext, classRef);
                        }
                    }
                    else {
                        twClass = TWClassFactory.getInstance().findByPrimaryKey(localContext, classRef);
                    }
                }
            }
            // The new active form shares the collections of the serialized form, and its context
            // is the class's own context, or the local one for untyped objects.
            activeForm = new ActiveForm();
            activeForm.type = serializedForm.type;
            activeForm.versioningContext = (twClass != null) ? twClass.getVersioningContext() : localContext;
            activeForm.twClass = twClass;
            activeForm.arrayOfTWClass = serializedForm.arrayOfTWClass;
            activeForm.properties = serializedForm.properties;
            activeForm.array = serializedForm.array;
            activeForm.selectedListIndices = serializedForm.selectedListIndices;

            // Dropping the serialized form marks the object as activated, so
            // setActivationVersioningContext then treats it as restored.
            serializedForm = null;

            return activeForm;

        }
        catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

    }

    /**
     * An active object is written by building a SerializedForm from it, letting default
     * serialization write the non-transient fields, and then dropping the temporary form so the
     * object stays active; an unactivated object writes its existing serialized form, without the
     * transient contexts.
     */
    private void writeObject(ObjectOutputStream stream)
            throws IOException
    {
        if(activeForm != null) {  // null while the object has not been activated yet
            serializedForm = new SerializedForm();
            serializedForm.type = activeForm.type;
            serializedForm.originalVersioningContext = activeForm.versioningContext;
            serializedForm.twClassId = (activeForm.twClass == null) ? null : activeForm.twClass.getId();
            serializedForm.arrayOfTWClass = activeForm.arrayOfTWClass;
            serializedForm.properties = activeForm.properties;
            serializedForm.array = activeForm.array;
            serializedForm.selectedListIndices = activeForm.selectedListIndices;
        } else if(serializedForm == null) {
            throw new IllegalStateException("inMemoryData==null && serializedData==null for " + this);
        }

        stream.defaultWriteObject();
        
        if(activeForm != null) {
        	serializedForm = null;
        }
    }

    /**
     * Only default reading: activeForm stays null until getActiveForm activates the object.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }

    /**
     * Applies the contexts to each TWObject value in the map, each starting at depth 1; other
     * values and a null map are ignored.
     */
    public static void setActivationVersioningContext(VersioningContext rootContext, VersioningContext localContext, Map variables, boolean ignoreWhenRestored)
    {
        if (variables != null) {
            for (Object obj : variables.values()) {
                if (obj instanceof TWObject) {
                    ((TWObject) obj).setActivationVersioningContext(rootContext, localContext, ignoreWhenRestored);
                }
            }
        }
    }

}
