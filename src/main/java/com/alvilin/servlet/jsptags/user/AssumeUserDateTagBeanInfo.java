/*
 * Supplies bean property descriptors for AssumeUserDateTag. It passes the tag class and its two
 * attribute names, zDateFormat and zDateType, to the shared LswSimpleBeanInfo helper.
 */
package com.alvilin.servlet.jsptags.user;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class AssumeUserDateTagBeanInfo extends LswSimpleBeanInfo {
    public static final String fileVersion
            = "#%#Id#%#";
    private static final Category logCat =
            Logger.getLogger(AssumeUserDateTagBeanInfo.class.getName());

    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors(AssumeUserDateTag.class,
              AssumeUserDateTag.ATTRIBUTE_NAMES);
    }
}
