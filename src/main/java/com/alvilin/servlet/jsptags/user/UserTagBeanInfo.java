/*
 * Describes the bean properties of UserTag: its class and its single attribute, zMode, go to the
 * shared LswSimpleBeanInfo helper to build the descriptors.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** BEAN info for UserTag */
public class UserTagBeanInfo extends LswSimpleBeanInfo {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserTagBeanInfo.class.getName());


    /** {@inheritDoc} **/
    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors(UserTag.class, UserTag.ATTRIBUTE_NAMES);
    }

}
