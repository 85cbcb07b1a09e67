/*
 * Describes the bean properties of UserListTag: its class and its ATTRIBUTE_NAMES list, zGroupId,
 * zModule and zMode, go to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** BEAN info for UserListTag */
public class UserListTagBeanInfo extends LswSimpleBeanInfo {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserListTagBeanInfo.class.getName());


    /** {@inheritDoc} **/
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The descriptors come from the names listed in ATTRIBUTE_NAMES.
        return super.getPropertyDescriptors(UserListTag.class, UserListTag.ATTRIBUTE_NAMES);
    }

}
