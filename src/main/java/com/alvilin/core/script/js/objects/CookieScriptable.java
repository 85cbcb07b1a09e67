/*
 * Exposes one cookie's name and value to Rhino scripts as read-only properties of a "Cookie"
 * object. Java code fills both strings through the setters. A script can only receive instances
 * built this way, since construction from script always raises a runtime error.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.TWObjectScriptable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * JavaScript wrapper for cookies.
 *
 */
public class CookieScriptable extends TWObjectScriptable {
	private static final Category logCat = Logger.getLogger(CookieScriptable.class.getName());

    /**
     * Stays null until setName is called; scripts then read null.
     */
    private String name = null;
    private String value = null;

    public String getClassName() {
        return "Cookie";
    }

    public void activateJSObject() {
    }

    public void passivateJSObject() {
    }

    // Cookies cannot be instantiated by scripts.
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError("Cannot instantiate Object");
    }

    public String jsGet_name() {
        return name;
    }

    public String jsGet_value() {
        return value;
    }

    /**
     * Only Java callers reach this, because with no jsSet_ counterpart the name property is
     * read-only in scripts.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
