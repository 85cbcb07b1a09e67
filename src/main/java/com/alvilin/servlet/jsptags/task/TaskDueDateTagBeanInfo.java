/*
 * Supplies JavaBeans property descriptors for TaskDueDateTag by passing the tag class and its
 * attribute-name list, containing only zDateFormat, to the inherited LswSimpleBeanInfo helper,
 * whose result is returned unchanged.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.servlet.jsptags.LswSimpleBeanInfo;

import java.beans.PropertyDescriptor;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskDueDateTagBeanInfo extends LswSimpleBeanInfo {
    
    //define the static public fileVersion String
    public static final String fileVersion =
        "#%#Id#%#";

    // define logCat
    private static final Category logCat = Logger.getLogger(TaskDueDateTagBeanInfo.class.getName());

    public PropertyDescriptor[] getPropertyDescriptors() {
        return super.getPropertyDescriptors(TaskDueDateTag.class, TaskDueDateTag.ATTRIBUTE_NAMES);
    }
}
