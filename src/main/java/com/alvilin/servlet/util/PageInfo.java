package com.alvilin.servlet.util;

import com.alvilin.core.validation.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A PageInfo object holds information about a page, including validators and variables.
 * It also maintains references to the validator classes that can validate the variables.
 * 
 */
public class PageInfo implements Serializable {

	/** 
	 * A marker giving the version of the file.
	 **/
	public  static final String fileVersion = "#%#Id#%#";

	private static final Category logCat  = Logger.getLogger(PageInfo.class.getName());

	// validator definitions (for bound beans)
	private Map validators = null;

	// pvar definitions
	private Map attachedParams =  null;	

	// fields found on page
	private Map definitions = new HashMap();

/**
 * The Field subclass describes a field on the page.
 */
	public class Field {
		private String name = null;
		private String type = null;
		private String description = null;
		private String errorMessage = null;
		private boolean required = false;
		private String path = null;

		/**
		 * Fields are only created by PageInfo, through addFieldDefinition.
		 */
		private Field(String name, String type, String description, String errorMessage, boolean required) {
			this.name = name;
			this.type = type;
			this.description = description;
			this.errorMessage = errorMessage;
			this.required = required;
			}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getDescription() {
			return description;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public Validator getValidator () {
            // Looks up the validator by this field's type, not its name. Null when no validators
            // are set or none matches the type.
            return PageInfo.this.getValidator(type);
		}

		public boolean isRequired() {
			return required;
        }
        
        /**
            Set the navigation path to the field.
        */
		public void setPath(String path) {
			this.path = path;
		}

        /**
            The path is the navigation path to the field.
        */
		public String getPath() {
			return path;
		}
	}

	/**
	 * The map is held as given, so later changes to it show through in lookups.
	 */
	public void setValidators(Map validators) {
		this.validators = validators;
	}

	public Validator getValidator(String fieldName) {
		if (validators == null) {
			return null;
			}
		return (Validator) validators.get(fieldName);
	}

	public Iterator getFieldDefinitions() {
		// Order follows the HashMap, not the order the fields were added.
		return definitions.values().iterator();
	}

	public Field getFieldDefinition(String fieldName) {
		return (Field) definitions.get(fieldName);
	}

	public void addFieldDefinition(String name, String type, String description, String errorMessage, boolean required) {
		Field field = new Field(name, type, description, errorMessage, required);
		// A second definition with the same name replaces the first.
		definitions.put(name, field);
	}

	/**
	 * Set attachedParams. This causes getAttachedParams to return the passed in
	 * value.
	 * @param attachedParams
	 */
	public void setAttachedParams( Map attachedParams )	{
		this.attachedParams = attachedParams;
	}

	/**
	 * Return the value from the previously set value of attachedParams.
	 * @return the attached params
	 */
	public Map getAttachedParams() {
		return attachedParams;
	}
}
