package com.alvilin.core;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.util.MessageCache;

/**
 * A TWObject whose undeclared property ids are looked up in the object held under "indexedMap".
 */
public class TWObjectIndexedMap extends TWObject {

	public static final String DATA_MAP_PROPERTY = "indexedMap";
	
	
    /**
	 * Constructor for a new transient object.
	 * 
	 * @param type  
	 */
	protected TWObjectIndexedMap(int type) {
		super(type);
	}

	
    /**
     * Constructor that populates a new <code>TWObjectIndexedMap</code>.
	 * 
     * @param baseContext
     * @param type
     */
    protected TWObjectIndexedMap(VersioningContext baseContext, int type) {
		super(baseContext, type);
	}

    /* Returns the value of a declared property; for any other id the value
     * stored in the indexed map is returned.
     */
    @Override
    public Object getPropertyValue(String id) {
    	checkObjectType(1);
    	try {
			// if the id is a normal property name, return the right value.
    		checkPropertyName(id);
    	} catch (AlraNoException twe) { 
    		// if the id property isn't found in this object, return the value from the map
    		try {
    			return getValueFromMap(id);
    		} catch (AlraNoException e) {
    			   throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    		}
    	}
        return getProperties().get(id);    	
    }

    
    /**
     * Return the value stored in the indexedMap for the id.
     * 
     * @param id
     * @return the stored value, or null if there is no indexedMap
     * @throws AlraNoException
     */
    protected Object getValueFromMap(String id) throws AlraNoException {
    	// This reads a declared property; it does not recurse into the map lookup.
    	TWObject twObject = (TWObject) this.getPropertyValue(DATA_MAP_PROPERTY);
    	if(twObject == null) {
    		return null;
    	}
		// An id absent from the map is an error, while a missing map itself gives null.
		if (!twObject.getPropertyNames().contains(id)) {
			throw new AlraNoException(MessageCache.getInstance().getMessage("core.TWObject.no_such_property", id, new Object[] {this.getClass().getName()}));
		}
		return twObject.getPropertyValue(id);
	}


	/**
     * Create a new Indexed Map from a class.
     * 
     * @param type  The TWClass that describes this TWObjectIndexedMap
     * @return TWObjectIndexedMap
     */
    public static TWObjectIndexedMap newObject(TWClass type) {
        TWObjectIndexedMap rc = new TWObjectIndexedMap(1);
        rc.setTWClass(type);
        return rc;
    }

    /**
     * Create a new Indexed Map from a class.
     * 
     * @param baseContext The context of versions to use for the TWClass
     * @param classId The id of the TWClass that describes this TWObjectIndexedMap
     * @return TWObjectIndexedMap
     */
    public static TWObjectIndexedMap newObject(VersioningContext baseContext,
    										   ID<POType.TWClass> classId) {
    	return TWObjectIndexedMap.newObject(baseContext, Reference.getLocalReference(classId));
    }

    /**
     * Create a new Indexed Map from a class.
     * 
     * @param baseContext The context of versions to use for the TWClass
     * @param classRef The reference of the TWClass that describes this TWObjectIndexedMap
     * @return TWObjectIndexedMap
     */
    public static TWObjectIndexedMap newObject(VersioningContext baseContext,
    										   Reference<POType.TWClass> classRef) {
    	try {
			// A class lookup failure becomes an unchecked AlraNoRuntimeException.
			return TWObjectIndexedMap.newObject(TWClassFactory.getInstance().findByPrimaryKey(baseContext, classRef));
		} catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
    }

    /**
     * For an IndexedMap, a record is the same as a new object
     * 
     * @param baseContext
     * @return TWObjectIndexedMap
     */
    public static TWObjectIndexedMap newRecord(VersioningContext baseContext) {
        return new TWObjectIndexedMap(baseContext, 1);
    }

}
