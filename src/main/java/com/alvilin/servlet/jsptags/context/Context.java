package com.alvilin.servlet.jsptags.context;

/**
 * This interface is implemented by LswTags. It allow the nesting of Lsw tags within an arbitrary parent tag. 
 * Objects of class *Context represent different contexts that may be nested within JSP tags.
 */
public interface Context
{
}
