package com.alvilin.data;

/**
 * Exposes a value along with a flag recording whether that value has been toggled.
 */
public interface ToggleValueInterface {
	
	public boolean valueToggled();
	
	public Object getValue();
	
	public void setValue(Object value);
	
	/**
	 * Sets the toggle value.
	 *  
	 * @param val the new toggle value
	 */
	
	public void setToggleValue(boolean val);
	

}
