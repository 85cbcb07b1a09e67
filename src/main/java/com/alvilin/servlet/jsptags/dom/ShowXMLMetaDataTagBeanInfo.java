/*
 * Supplies JavaBeans property descriptors for ShowXMLMetaDataTag from its attribute name list.
 */
package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

public class ShowXMLMetaDataTagBeanInfo extends LswSimpleBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The names are zType and zShowInXmlComment; the latter has a boolean setter.
		return (super.getPropertyDescriptors(
			ShowXMLMetaDataTag.class, ShowXMLMetaDataTag.ATTRIBUTE_NAMES));
	}
}
