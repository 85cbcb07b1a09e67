package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * Wraps a TWObject for Rhino scripts. Keys starting with "::" hold internal data that scripts can
 * never write through put and that describe skips.
 */
@SuppressWarnings({"serial"})
public class TWObjectScriptable extends AbstractTypeAwareScriptableObject {
	
	static final long serialVersionUID = -5916887873547520685L;
	private TWObject twObject;
	
	public TWObjectScriptable() {
		// A default-constructed instance already holds an arbitrary object in the current script's
		// versioning context, so the getters never see null until setTWObject(null) is called.
		twObject = TWObject.newArbitraryObject(getEnclosingVersioningContext());
	}
		
	public TWObject getTWObject() {
		return twObject;
	}
	
	public void setTWObject(TWObject twObject) {
		this.twObject = twObject;
	}
	
	// Reads and writes internal data under the "::" prefix, e.g. key "x" is stored as "::x", so a
	// script property named "x" does not collide with it.
	protected Object getDataObject(String key) {
		return this.twObject.getPropertyValue("::" + key);
	}
	
	protected Object getObjectData(String key) {
		return this.twObject.getPropertyValue("::" + key);
	}
	
	protected void setObjectData(String key, Object data) {
		this.twObject.setPropertyValue("::" + key, data);
	}
	
	
	public String getClassName() {
		return "TWObject";
	}
	
	public String toString() {
		return toXMLString();
	}
	
	
	// Nested TWObjects are wrapped and embedded as XML elements. Other values are added as their
	// toString text, and null adds nothing.
	private void addContentOfValue(Object o, Element e) {
		
		if (o instanceof TWObject) {
			Element element = ((TWObjectScriptable) 
					JSMapperHelperRegistry.toJSScriptable((TWObject)o, this)).toXML();
			if (element != null) {
				e.addContent(element);
			}
		} else if(o != null){
			e.addContent(o.toString());
		}
	}
	
	
	/**
	 * This function returns the attributes and values of the TWObject in XML format.
	 * @return
	 */
	public Object jsFunction_toXMLString() {
		return toXMLString();
	}
	
	/**
	 * Returns the attributes and values of the TWObject in XML format.
	 * @return
	 */
	public Object jsFunction_toXML() {
		return JSMapperHelperRegistry.toJSScriptable(toXML(), this);
	}
	
	public Element toXML() {
		return this.twObject.toXML();
	}
	
	/**
	 * This method outputs meta information about the object's properties,
	 * arrays and functions.  This is useful when you need to possibly get
	 * access to functions from other scripts that need to be dynamically
	 * invoked.
	 * @return
	 */
	public Object jsFunction_describe() {
		return JSMapperHelperRegistry.toJSScriptable(describeInternal(), this);
	}
	
	// Builds a report from three sources: the array items, the js-prefixed Java methods found by
	// reflection, and the object's own properties. The JavaScript context is entered for the whole
	// build, because jsGet_ getters are invoked during it.
	private Element describeInternal() {
		Element result = new Element("TWObject");
		result.setAttribute("className", getClassName());
		
		if (twObject.isArray()) {
			Element array = new Element("array");
			array.setAttribute("size", twObject.getArraySize() + "");
			for (int i = 0; i < twObject.getArraySize(); i++) {
				Element item = new Element("item");
				addContentOfValue(twObject.getArrayData(i), item);
				array.addContent(item);
			}
			result.addContent(array);
		}
		
		Map<String, Element> functions = new HashMap<String, Element>();
		Map<String, Element> properties = new HashMap<String, Element>();
		try {
			JavaScriptContext.enter();
			Method[] methods = this.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				String methodName = m.getName();
				try {
					if (methodName.startsWith("js")) {
						// Rhino getter and setter prefixes are each 6 characters, e.g.
						// "jsGet_length" becomes "length". A name seen as both a getter and a
						// setter loses the readOnly or writeOnly marker it was first given.
						if (methodName.startsWith("jsGet_")) {
							methodName = methodName.substring(6);

							if (properties.get(methodName) != null) {
								Element ele = properties.get(methodName);
								ele.removeAttribute("writeOnly");
							} else {
								Element ele = new Element(methodName);
								ele.setAttribute("readOnly", "true");
								properties.put(methodName, ele);
							}
							// The getter is invoked so the report shows the current value. A
							// failing getter is caught per method, so one bad getter does not stop
							// the rest.
							addContentOfValue(m.invoke(this, new Object[] {}), properties
									.get(methodName));
						} else if (methodName.startsWith("jsSet_")) {
							methodName = methodName.substring(6);	

							if (properties.get(methodName) != null) {
								Element ele = properties.get(methodName);
								ele.removeAttribute("readOnly");
							} else {
								Element ele = new Element(methodName);
								ele.setAttribute("writeOnly", "true");
								properties.put(methodName, ele);
							}
						} else if (methodName.startsWith("jsFunction_")) {
							// "jsFunction_" is 11 characters and "jsStaticFunction_" is 17. The
							// first element registered under a name wins, so later methods with
							// the same name do not overwrite its attributes.
							methodName = methodName.substring(11);

							Element ele = functions.get(methodName);
							if (ele == null) {
								ele = new Element(methodName);
								ele.setAttribute("native", "true");
								functions.put(methodName, ele);
							}
						} else if (methodName.startsWith("jsStaticFunction_")) {
							methodName = methodName.substring(17);

							Element ele = functions.get(methodName);
							if (ele == null) {
								ele = new Element(methodName);
								ele.setAttribute("native", "true");
								ele.setAttribute("static", "true");
								functions.put(methodName, ele);
							}
						}
					}
				} catch (Exception e) {
					System.out.println("Exception getting value from " + methodName);
				}
			}
			
			// Stored properties come after the reflected members and replace any reflected entry
			// with the same key. Internal "::" keys are left out.
			for (String key : twObject.getPropertyNames()) {
				Object value = twObject.getPropertyValue(key);
				if (key.startsWith("::")) {
					continue;
				} else if (value instanceof FunctionStoreWrapper) {
					Element ele = new Element(key);
					ele.addContent(((FunctionStoreWrapper) value).getFunction());
					functions.put(key, ele);
				} else if (value instanceof Function) {
					FunctionStoreWrapper functionStoreWrapper = new FunctionStoreWrapper((Function) value);
					Element ele = new Element(key);
					ele.addContent(functionStoreWrapper.getFunction());
					functions.put(key, ele);
				} else {
					Element item = new Element(key);
					addContentOfValue(value, item);
					properties.put(key, item);
				}
			}

			// Element order within each group follows HashMap iteration, so it is not stable.
			// Empty groups are left out completely.
			if (functions.size() > 0) {
				Element functionElement = new Element("functions");
				Iterator i = functions.values().iterator();
				while (i.hasNext()) {
					functionElement.addContent((Element) i.next());
				}
				result.addContent(functionElement);
			}
			
			if (properties.size() > 0) {
				Element propertyElement = new Element("properties");
				Iterator i = properties.values().iterator();
				while (i.hasNext()) {
					propertyElement.addContent((Element) i.next());
				}
				result.addContent(propertyElement);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JavaScriptContext.exit();
		}
		return result;
	}
	
	/**
	 * This function returns the XML representation of the object as a String.
	 * @return Returns the attributes and values of the TWObject in XML format, as a String.
	 */
	public String toXMLString() {
		return XMLUtilities.getXMLAsString(toXML(), true, true, true);
	}
	
	// Names known to the prototype, such as the jsFunction_ and jsGet_ members, resolve normally.
	// Every other name reads from the TWObject, and an unknown name yields whatever the mapper
	// makes of a null value rather than undefined.
	public Object get(String id, Scriptable start) {
		if (start != null && start.getPrototype() != null && start.getPrototype().has(id, start)) {
			return super.get(id, start);
		}
		Object val = this.twObject.getPropertyValue(id);
		return JSMapperHelperRegistry.toJSScriptable((Serializable) val, start);
	}
	
	public Object get(int id, Scriptable start) {
		// An index outside 0 to size-1 returns null instead of throwing.
		if (id < twObject.getArraySize() && id >= 0) {
			Object val = this.twObject.getArrayData(id);
			return JSMapperHelperRegistry.toJSScriptable((Serializable) val, start);
		} else {
			return null;
		}
	}
	
	public Object getValue(String id) {
		return this.twObject.getPropertyValue(id);
	}
	
	public void setValue(String id, Object value) {
		this.twObject.setPropertyValue(id, value);
	}

	// The "::" check comes first, so internal data cannot be written even through a prototype
	// slot. A prototype that is a plain NativeObject sends every name to the ordinary slot store
	// instead of the TWObject.
	public void put(String id, Scriptable start, Object value) {
		if (id.startsWith("::")) {
			throw JavaScriptContext.reportRuntimeError("Cannot set system properties of the object from JavaScript (id was " + id + ")");
		}
		if (start.getPrototype() != null && (start.getPrototype().has(id, start) || start.getPrototype() instanceof NativeObject)) {
			super.put(id, start, value);
		} else {
			if (value instanceof FunctionObject) {
				throw JavaScriptContext.reportRuntimeError("Cannot add functions to TWObjects");
			} else {
				Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
				this.twObject.setPropertyValue(id, javaObject);
			}
		}
	}
	
	// Writing past the end pads the gap with nulls. For example, on a 2-item array, put(5) adds
	// nulls at 2, 3 and 4, then stores the value at 5. A negative index is passed straight to
	// setArrayData.
	public void put(int id, Scriptable start, Object value) {
		Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
		if (id >= this.twObject.getArraySize()) {
			if (id == this.twObject.getArraySize()) {
				this.twObject.addArrayData(javaObject);
			} else {
				while (id > this.twObject.getArraySize()) {
					this.twObject.addArrayData(null);
				}
				this.twObject.addArrayData(javaObject);
			}
		} else {
			this.twObject.setArrayData(id, javaObject);
		}
	}
	
	// Inserts at pos and shifts later items up. insertIntoList below is an identical alias.
	public void jsFunction_insertIntoArray(int pos, Object value) {
		Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
		this.twObject.addArrayData(pos, javaObject);
	}
	
	public void jsFunction_insertIntoList(int pos, Object value) {
		Object javaObject = JSMapperHelperRegistry.fromJSScriptable(value);
		this.twObject.addArrayData(pos, javaObject);
	}
	
	public String jsGet_tw_ObjectVersion() {
		return "1";
	}
	
	public String jsGet_tw_ObjectName() {
		return "TWObject";
	}
	
	public Set getPropertyNames() {
		return this.twObject.getPropertyNames();
	}
	
	/*
	 * begin helper fns
	 */
	
	public List getArray() {
		return this.twObject.getUnmodifiableArray();
	}
	
	public int jsGet_arrayLength() {
		return this.twObject.getArraySize();
	}
	
	/**
	 * This function returns the array contents of the TWObject, as a JavaScript native array.
	 * @return JavaScript native array.
	 */
	public Object jsFunction_arrayToNativeArray() {
		return JSHelper.collectionToJSArray(this.twObject.getUnmodifiableArray(), this);
	}
	
	/**
	 * Returns the list contents of the of the TWObject, as a JavaScript native array.
	 * 
	 * The function will behave the same as the jsFunction_arrayToNativeArray
	 *  function, so this function is aliased for easier use.
	 * @return
	 */
	public Object jsFunction_listToNativeArray() {
		return JSHelper.collectionToJSArray(this.twObject.getUnmodifiableArray(), this);
	}

	/**
	 * This provides a programmatic mechanism to create an internal SOAP service accessible through Alrano. 
	 * This function will allow users to create the proper SOAP properties for the Alrano system, after creating a TWObject 
	 * with all the properties. This assumes that the new external SOAP service is being implemented in TWObject form and
	 * then fed right back into the system through a service of some kind. Not that the leaf-node properties must be of type 
	 * string because SOAP does not understand any other type.
	 * @param propName Name of SOAP property.
	 * @param typeNamespace Namespace of the inner / sub object type.
	 * @param typeLocalPart Local part of the inner / sub object type.
	 * @param isAttribute Boolean value that indicates whether or not the property is an attribute of another (type) property. This must also be supplied in various combinations to describe other SOAP definition entities such as List and Array. 
	 * @param propertyNS Qualified namespace for the property being described.
	 */
	public void jsFunction_defineSOAPProperty(String propName, String typeNamespace, String typeLocalPart, boolean isAttribute, String propertyNS) {
		this.twObject.defineSOAPProperty(propName, typeNamespace, typeLocalPart, isAttribute, propertyNS);
	}
	
	/**
	 * This provides a programmatic mechanism to create an internal SOAP type to a collection of SOAP properties. Several TWObject can be created
	 * in JavaScript to represent a SOAP service. The combination of calls to defineSOAPProperty and setSOAPType will allow a completed description of a SOAP service.
	 * These same methods called on a TWObject will expose a desription of another SOAP service.
	 * @param typeNS Namespace to describe this overall type.
	 * @param typeLocalPart Local part to describe this overall type.
	 */
	public void jsFunction_setSOAPType(String typeNS, String typeLocalPart) {
		this.twObject.setSOAPType(typeNS, typeLocalPart);
	}
	
	/**
	 * This function is to provide the ability to set the element name for SOAP type.
	 * @param elementName
	 */
	public void jsFunction_setSOAPElementName(String elementName) {
		this.twObject.setSOAPElementName(elementName);
	}
	
	/**
	 * This function is to provide the ability to set the element ns for SOAP type.
	 * @param elementNS
	 */
	public void jsFunction_setSOAPElementNS(String elementNS) {
		this.twObject.setSOAPElementNS(elementNS);
	}
	
	public void jsFunction_removeIndex(int index) {
		this.twObject.removeIndex(index);
	}
	
	public void jsFunction_removeProperty(String name) {
		this.twObject.removeProperty(name);
	}

	// Returns 0 for a non-array object, whereas arrayLength returns the raw size regardless.
	public int jsGet_listLength() {
		if (this.twObject.isArray()) {
			return this.twObject.getArraySize();
		} else {
			return 0;
		}
	}
	
	public int jsGet_length() {
		return jsGet_listLength();
	}
	
	/* 
	 * Add/Remove index with property name to the the list
	 */
	
	public void jsFunction_listRemoveSelected(int index) {
		this.twObject.listRemoveSelected(index);
	}
	
	public void jsFunction_listAddSelected(int index) {
		this.twObject.listAddSelected(index);
	}
	
	public void jsFunction_listClearAllSelected() {
		this.twObject.listClearAllSelected();
	}
	
	public boolean jsFunction_listIsSelected(int index) {
		return this.twObject.listIsSelected(index);
	}
	
	/**
	 * Returns the index of the selected list, or an error if none,
	 * or more than one, are selected.
	 * @return
	 */
	public Object jsGet_listSelectedIndex() {
		return JSMapperHelperRegistry.toJSScriptable(twObject.listSelectedIndex(), this);
	}
	
	/**
	 * Returns an array of indices from the selected list.
	 * @return
	 */
	public Object jsGet_listAllSelectedIndices() {
		return JSMapperHelperRegistry.toJSScriptable(
				CollectionsFactory.newArrayList(twObject.listAllSelectedIndices()), this);
	}
	
	/**
	 * Returns the selected list or an error if none, or more than one item is
	 * selected.
	 * @return
	 */
	public Object jsGet_listSelected() {
		Object val = this.twObject.listSelected();
		return JSMapperHelperRegistry.toJSScriptable((Serializable) val, this);
	}
	
	/**
	 * Returns an array of selected TWObject(s)
	 * @return
	 */
	public Object jsGet_listAllSelected() {
		// The result is a fresh untyped array. It is cast to this list's item class when one is
		// set, so the selected items keep their type.
		TWObjectScriptable returnScriptableObject = JSHelper.newClass(TWObjectScriptable.class, this);
		returnScriptableObject.setTWObject(TWObject.newUntypedArray(getEnclosingVersioningContext()));
		TWObject returnTWObject = returnScriptableObject.getTWObject();
		if (getTWObject().getArrayItemTWClassId() != null) {
			returnTWObject.cast(getTWObject().getTWClass().getVersioningContext(), getTWObject().getArrayItemTWClassId());
		}
		List<Object> list = this.twObject.listAllSelected();
		for (Object obj : list) {
			returnTWObject.addArrayData(obj);
		}
		return returnScriptableObject;
	}
	
	
	public Object jsGet_propertyNames() {
		return JSHelper.collectionToJSArray(getPropertyNames(), this);
	}
	
	// Returns a new set without the internal "::" keys. The input set is left unchanged.
	private Set cleanKeySet(Set set) {
		HashSet keyList = new HashSet();
		Iterator i = set.iterator();
		while (i.hasNext()) {
			String x = (String) i.next();
			if (!x.startsWith("::")) {
			    keyList.add(x);
			}
		}
		return keyList;
	}
	
	/**
	 * Returns the same as toString() to be used when comparing object values.
	 */
	public String getStringValue() {
		return this.toString();
	}
	
	/**
	 * Returns 'true' as a boolean wrapper to be used when evaluating objects as booleans
	 */
	public Boolean getBooleanValue() {
		return Boolean.TRUE;
	}
	
	// Strings convert through the XML form. Every other hint returns the wrapper itself.
	public Object getDefaultValue(Class cl) {
		if (cl == String.class) {
			return getStringValue();
		} else if (cl == Boolean.class) {
			return getBooleanValue();
		} else {
			return this;
		}
	}
	
	protected VersioningContext getEnclosingVersioningContext() {
		return JavaScriptRunner.getCurrentVersioningContext();
	}
	
}
