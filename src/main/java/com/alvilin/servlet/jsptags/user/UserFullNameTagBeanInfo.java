/*
 * Supplies bean property descriptors for UserFullNameTag. It passes the tag class and its single
 * zJS attribute name to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class UserFullNameTagBeanInfo extends LswSimpleBeanInfo {
    public static final String fileVersion
            = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger( UserFullNameTagBeanInfo.class.getName() );

    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors(UserFullNameTag.class,
                UserFullNameTag.ATTRIBUTE_NAMES);
    }
}
