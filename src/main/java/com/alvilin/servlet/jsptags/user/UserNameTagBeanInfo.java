/*
 * Describes the bean properties of UserNameTag: its class and its single attribute, zJS, go to the
 * shared LswSimpleBeanInfo helper to build the descriptors.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** BEAN info for UserNameTag */
public class UserNameTagBeanInfo extends LswSimpleBeanInfo {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(UserNameTagBeanInfo.class.getName());


    /** {@inheritDoc} **/
    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors(UserNameTag.class, UserNameTag.ATTRIBUTE_NAMES);
    }

}
