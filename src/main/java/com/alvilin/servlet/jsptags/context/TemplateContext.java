/*
 * Lets nested tags write string key-value pairs into an enclosing template, with a flag passed on
 * each call.
 */
package com.alvilin.servlet.jsptags.context;

public interface TemplateContext extends Context
{
   void put(String key, String value, boolean overwrite);
}
