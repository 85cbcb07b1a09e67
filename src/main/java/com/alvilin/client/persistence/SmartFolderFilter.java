package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.CDATA;
import org.jdom.Element;

/**
 * A SmartFolderFilter does the dirty work for SmartFolder - it does the filtering.
 */
@SuppressWarnings("unchecked")
public class SmartFolderFilter extends TWModelObjectImpl implements Cloneable {
	
	/**
	 * Defines the fieldnames this filter filters.
	 */
	public static enum By {
		/**
		 * The constant names, not the display names, are written to XML by saveXML and read back
		 * with valueOf, so renaming a constant breaks stored filters.
		 */
		NAME ("Name", Type.STRING),
		LAST_MODIFIED_BY ("Last Modified By", Type.ID),
		LAST_MODIFIED_BY_ME ("Last Modified by me", Type.BOOLEAN),
		LAST_MODIFIED_DATE ("Last Modified Date", Type.DATE),
		FAVORITE ("Favorite", Type.BOOLEAN),
		TYPE ("Type", Type.PO),
		TAG ("Tag", Type.CASE_INSENSITIVE_STRING_ENUMERATION),
		VALIDATION_ERROR ("Validation Error", Type.BOOLEAN),
		VALIDATION_WARNING ("Validation Warning", Type.BOOLEAN),
		CATEGORY ("Category", Type.CATEGORY),
		EXPOSED ("Exposed", Type.BOOLEAN),
		CURRENTLY_OPEN ("Currently Open", Type.BOOLEAN),	
		CURRENTLY_CHANGED ("Currently Changed", Type.BOOLEAN),
		CURRENTLY_CHANGED_BY_OTHER ("Currently Changed by other", Type.BOOLEAN);
		
		private final String name;
		private final Type type;
		
		By(String name, Type type) {
			this.name = name;
			this.type = type;
		}
		
		/**
		 * @return A human-readable name for this filter field.
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * @return The SmartFolderFilter data type associated with this field.
		 */
		public Type getType() {
			return type;
		}
		
		public String toString() {
			return getName();
		}
		
		protected void toXML(Element element, Object value) {
			// Serialization is delegated to the field's Type, so every field sharing a Type shares
			// its XML format.
			type.toXML (element, value);
		}
		
		protected Object fromXML (Element element) {
			return type.fromXML (element);
		}
	};
	
	/** 
	 * Operator of the filter
	 */
	public static enum Op {
		/**
		 * Constant names are persisted in the "op" attribute; renaming one makes saved filters
		 * fail in loadXML.
		 */
		EQUALS ("Equals"), NOT_EQUALS ("Not Equals"),
		CONTAINS ("Contains"), NOT_CONTAINS ("Not Contains"), 
		LESS_THAN ("Less Than"), GREATER_THAN ("Greater Than");
		
		private String name;
		
		Op (String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public String toString() {
			return getName();
		}
	};
	
	/**
	 * Since the By enumeration only defines fields and human-readable field names, we need
	 * some sort of a definition for the types of fields and operators that can be used on it.
	 *
	 */
	public static enum Type {
		
		/**
		 * This type is true or false, and supports either "equals" or "not equals". 
		 */
		BOOLEAN (Op.EQUALS, Op.NOT_EQUALS) {
			protected boolean isSupportedDataType (Class clazz) {
				return (boolean.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz));
			}
			protected void toXML(Element element, Object value) {
				// A null value is never passed here because saveXML skips null values.
				element.setAttribute ("val", ((Boolean) value).toString());
			}
			protected Object fromXML (Element element) {
				// Any attribute text other than "true", ignoring case, reads back as false,
				// including a missing attribute.
				return new Boolean (element.getAttributeValue ("val"));
			}
		},
		/**
		 * This type is a string, and supports "equals", "not equals", "contains" and "not contains" operations.
		 */
		STRING (Op.EQUALS, Op.NOT_EQUALS, Op.CONTAINS, Op.NOT_CONTAINS) {
			protected boolean isSupportedDataType (Class clazz) {
				return String.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				element.setAttribute ("val", (String) value);
			}
			protected Object fromXML (Element element) {
				return element.getAttributeValue("val");
			}
		},
		/**
		 * This type represents an enumeration of a set of strings (so it is a collection), and supports
		 * "contains" and "not contains".
		 */
		ENUMERATION (Op.CONTAINS, Op.NOT_CONTAINS) {
			protected boolean isSupportedDataType (Class clazz) {
				return Collection.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				for (Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();) {
					String usrstr = (String) iterator.next();
					Element valueElem = new Element("value");
					// CDATA keeps strings with markup characters intact; an empty collection
					// writes no children and reads back as an empty list.
					valueElem.addContent(new CDATA(usrstr));
					element.addContent(valueElem);
				}
			}
			protected Object fromXML (Element element) {
				List<String> values = CollectionsFactory.newArrayList();
				for (Iterator iterator = element.getChildren("value").iterator(); iterator.hasNext();) {
					Element valueElem = (Element) iterator.next();
					values.add(valueElem.getText());
				}
				return values;
			}
		},
		/**
		 * This type represents an enumeration of a set of strings with case insensitive comparisons.  
		 * Used for the tags field.
		 */
		CASE_INSENSITIVE_STRING_ENUMERATION (Op.CONTAINS, Op.NOT_CONTAINS) {
			protected boolean isSupportedDataType (Class clazz) {
				return Collection.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				for (Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();) {
					String tagstr = (String) iterator.next();
					Element valueElem = new Element("value");
					valueElem.addContent(new CDATA(tagstr));
					element.addContent(valueElem);
				}
			}
			protected Object fromXML (Element element) {
				List<String> values = CollectionsFactory.newArrayList();
				for (Iterator iterator = element.getChildren("value").iterator(); iterator.hasNext();) {
					Element valueElem = (Element) iterator.next();
					values.add(valueElem.getText());
				}
				return values;
			}
		},
		/**
		 * This type represents an SQL Timestamp, a date, and supports "less than" and "greater than" operations.
		 */
		DATE (Op.LESS_THAN, Op.GREATER_THAN) {
			protected boolean isSupportedDataType (Class clazz) {
				return Date.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				// Stored as epoch milliseconds, e.g. 1000 for one second after the epoch; it
				// always reads back as a Timestamp, whatever Date subclass was saved.
				element.setAttribute ("val", String.valueOf ( ((Date) value).getTime() ));
			}
			protected Object fromXML (Element element) {
				return element.getAttributeValue ("val") == null ? null : new Timestamp (Long.valueOf( element.getAttributeValue ("val")).longValue());
			}
		},
		/**
		 * This type represents a number.
		 */
		NUMBER (Op.EQUALS, Op.NOT_EQUALS, Op.LESS_THAN, Op.GREATER_THAN) {
			protected boolean isSupportedDataType (Class clazz) {
				return Long.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				element.setAttribute ("val", String.valueOf ( (Long) value) );
			}
			protected Object fromXML (Element element) {
				// A missing or non-numeric attribute throws NumberFormatException.
				return new Long (element.getAttributeValue ("val"));
			}
		},
		/**
		 * This type represents an ID (a primary key), and supports either "equals" or "not equal" operators.
		 */
		ID (Op.EQUALS, Op.NOT_EQUALS) {
			protected boolean isSupportedDataType (Class clazz) {
				return ID.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				// the ID class is fully qualified here because the enum constant ID hides it
				element.setAttribute ("val", ((com.alvilin.client.persistence.common.ID) null).toExternalString ( (ID) value) );
			}
			protected Object fromXML (Element element) {
				return ((com.alvilin.client.persistence.common.ID) null).fromExternalString (element.getAttributeValue ("val"));
			}
		},
		/**
		 * This type represents a collection of AlraNo PO Types.
		 */
		PO (Op.CONTAINS, Op.NOT_CONTAINS) {
			protected boolean isSupportedDataType (Class clazz) {
				return Collection.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				for (Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();) {
					POType pot = (POType) iterator.next();
					Element valueElem = new Element("value");
					// Written as plain text, not CDATA, using the export name that fromExportName
					// turns back into a POType.
					valueElem.addContent(pot.getExportName());
					element.addContent(valueElem);
				}
			}
			protected Object fromXML (Element element) {
				List<POType> values = CollectionsFactory.newArrayList();
				for (Iterator iterator = element.getChildren("value").iterator(); iterator.hasNext();) {
					Element valueElem = (Element) iterator.next();
					values.add(POType.fromExportName(valueElem.getText()));
				}
				return values;
			}
		},
		/**
		 * This type represents a collection of Strings referring to categories, and supports
		 * "contains" and "not contains".
		 */
		CATEGORY (Op.CONTAINS, Op.NOT_CONTAINS) {
			protected boolean isSupportedDataType (Class clazz) {
				return Collection.class.isAssignableFrom (clazz);
			}
			protected void toXML(Element element, Object value) {
				for (Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();) {
					String catstr = (String) iterator.next();
					Element valueElem = new Element("value");
					valueElem.addContent(catstr);
					element.addContent(valueElem);
				}
			}
			protected Object fromXML (Element element) {
				List<String> values = CollectionsFactory.newArrayList();
				for (Iterator iterator = element.getChildren("value").iterator(); iterator.hasNext();) {
					Element valueElem = (Element) iterator.next();
					values.add(valueElem.getText());
				}
				return values;
			}
		};
		
		private final List<Op> supportedOps;
		
		Type (Op ... supportedOps) {
			// The list is fixed-size and shared by every caller of getSupportedOperators, which
			// gets no copy.
			this.supportedOps = Arrays.asList (supportedOps);
		}
		
		/**
		 * @return A list of the supported operators for this type.
		 */
		public List<Op> getSupportedOperators() {
			return supportedOps;
		}
		
		/**
		 * Tests the data type of the object passed to see if this is a valid data type for this type 
		 * @param clazz the object to check type of
		 * @return true if valid, false otherwise
		 */
		protected abstract boolean isSupportedDataType (Class clazz);
		protected abstract void toXML(Element element, Object value);
		protected abstract Object fromXML (Element element);
	};

	private static final String PROPERTY_FILTER_BY = "filterBy";	
	private static final String PROPERTY_FILTER_OP = "filterOp";
	private static final String PROPERTY_FILTER_VAL = "filterVal";

	private By filterBy;
	private Op filterOp;
	private Object filterVal;
	
	/**
	 * verifyOp dereferences filterBy, so a null field throws NullPointerException; a null operator
	 * is rejected as unsupported.
	 */
	public SmartFolderFilter (By filterBy, Op filterOp, Object filterVal) {
		this.filterBy = filterBy;
		this.filterOp = filterOp;
		this.filterVal = filterVal;
		verifyOp();
		verifyVal(filterVal);
	}
	
	/**
	 * Verifies the Value
	 * @param obj The object to be tested as the value.
	 * @throws IllegalArgumentException if the object is not a valid value for this filter.
	 */
	public void verifyVal (Object obj) {
		if (obj == null) {
			//null is ok
			return;
		}
		// Only the value's runtime class is checked, so a collection is accepted without looking
		// at its elements.
		if (!filterBy.getType().isSupportedDataType(obj.getClass())) {
			throw new IllegalArgumentException("Illegal data type " + obj.getClass());
		}
	}
	
	/**
	 * Verifies the operator. 
	 * @throws IllegalArgumentException if the op is not a valid operator for this filter
	 */
	public void verifyOp () {
		if (!filterBy.getType().getSupportedOperators().contains (filterOp)){
			throw new IllegalArgumentException("Illegal operator " + filterOp + " for  filter " + filterBy);
		}
	}
	
	/**
	 * Returns the 'filter by' value of this folder. 
	 * 
	 * @return the filter by ID.
	 */
	public By getFilterBy() {
		return filterBy;
	}

	/**
	 * Returns the filter operator of this folder.
	 * 
	 * @return the filter operator.
	 */
	public Op getFilterOp() {
		return filterOp;
	} 
	
	/**
	 * Returns the filter value.
	 * 
	 * @return the filter value.
	 */
	public Object getFilterVal() {
		return filterVal;
	}

	/**
	 * The setters skip verifyOp and verifyVal, so a filter can be left with an operator or value
	 * its field does not support.
	 */
	public void setFilterBy(By filterBy) {
		By oldFilterBy = this.filterBy;
		this.filterBy = filterBy;
		firePropertyChange(PROPERTY_FILTER_BY, oldFilterBy, filterBy);
	}

	public void setFilterOp(Op filterOp) {
		Op oldFilterOp = this.filterOp;
		this.filterOp = filterOp;
		firePropertyChange(PROPERTY_FILTER_OP, oldFilterOp, filterOp);
	}
	
	public void setFilterVal(Object filterVal) {
		Object oldFilterVal = this.filterVal;
		this.filterVal = filterVal;
		firePropertyChange(PROPERTY_FILTER_VAL, oldFilterVal, filterVal);
	}

	/**
	 * Override clone() to return the copy of the same type
	 * @return clone of the object.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The value object is shared between the copies, not duplicated, and the new filter is
		// checked again by the constructor.
		return new SmartFolderFilter(getFilterBy(), getFilterOp(), getFilterVal());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getPropertyValue(String propertyName) {
		if (PROPERTY_FILTER_BY.equals(propertyName)) {
			return filterBy;
		} else if (PROPERTY_FILTER_OP.equals(propertyName)) {
			return filterOp;
		} else if (PROPERTY_FILTER_VAL.equals(propertyName)) {
			return filterVal;
		} 		
		return super.getPropertyValue(propertyName);
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		if (!(other instanceof SmartFolderFilter)) {
			return false;
		}
		SmartFolderFilter that = (SmartFolderFilter) other;
		// Collection values are compared with their own equals, so a list of the same items in
		// another order is not equal.
		return new EqualsBuilder().append(filterBy, that.filterBy).append(
				filterOp, that.filterOp).append(filterVal, that.filterVal)
				.isEquals();
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(filterBy).append(filterOp)
				.append(filterVal).toHashCode();
	}

	/**
	 * Load the SmartFolderFilter from an Element
	 * @param rootElement The Element with the filter fields in it.
	 * @return the SmartFolderFilter from the Element.
	 */
	public static SmartFolderFilter loadXML(Element rootElement) {
		// Missing or unknown "by" or "op" attributes make valueOf throw; a value that fails
		// validation throws IllegalArgumentException from the constructor.
		By filterBy = By.valueOf(rootElement.getAttributeValue ("by"));
		Op filterOp = Op.valueOf(rootElement.getAttributeValue ("op"));
		Object filterVal = filterBy.fromXML(rootElement);
		return new SmartFolderFilter(filterBy, filterOp, filterVal);
	}
	
	/**
	 * Save the SmartFolderFilter to an XML fragment, starting at rootElement.
	 * @param rootElement The top level element to add the SmartFolderFilter fields to.
	 */
	public void saveXML (Element rootElement) {
		rootElement.setAttribute ("by", filterBy.name());
		rootElement.setAttribute ("op", filterOp.name());
		// A null value writes nothing, and on load it comes back as null for single-valued types
		// or an empty list for collection types.
		if (filterVal != null) {
			filterBy.toXML (rootElement, filterVal);
		}
	}
}
