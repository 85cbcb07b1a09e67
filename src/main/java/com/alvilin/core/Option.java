/*
 * A value/label pair that exposes both fields as named properties for generic lookup and reports
 * every setter change through the inherited property-change mechanism.
 */
package com.alvilin.core;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Option extends TWModelObjectImpl implements Serializable, Cloneable {

	private String value = null;
	private String label = null;

	public Collection<String> getPropertyNames() {
		ArrayList<String> l = new ArrayList<String>();
		l.add("value");
		l.add("label");
		return l;
	}
	/**
	 * Only "value" and "label" are answered here; any other name falls through to the superclass
	 * lookup.
	 */
	public Object getPropertyValue(String propertyName) {
		if ("value".equals(propertyName)){
			return getValue();
		}
		if ("label".equals(propertyName)){
			return getLabel();
		}
		return super.getPropertyValue(propertyName);
	}

	public Option() {
		this("");
	}

	/**
	 * With one argument the label mirrors the value, so new Option("x") shows "x"; the no-arg
	 * constructor gives an empty value and label.
	 */
	public Option(String value) {
		this.value = value;
		this.label = value;
	}
	
	public Option(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;		
	}	
	public String getLabel() {
		return label;		
	}
	public void setValue(String newValue) {
		String old = this.value;
		this.value = newValue;
		this.firePropertyChange("value", old, newValue);
	}
	public void setLabel(String newLabel) {
		Object old = this.label;
		this.label = newLabel;
		this.firePropertyChange("label", old, newLabel);
	}	
	/**
	 * A CloneNotSupportedException from the superclass is rethrown unchecked, so callers need no
	 * try block.
	 */
	public Object clone()  {
		Option cloning = null;
		try {
			cloning = (Option) super.clone();
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException( "Clone not supported. e=" + e.toString());
		}
		return cloning;
	}

}
