package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.objects.TWDateSCR;

import java.io.Serializable;
import java.util.Calendar;

import org.mozilla.javascript.Scriptable;

/**
 * Maps a java Calendar to the TWDateSCR that wraps it, and back.
 */
public class CalendarJSHelper implements JSMapperHelper {

    public CalendarJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        TWDateSCR scriptable = (TWDateSCR) obj;
        return scriptable.getCalendar();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        TWDateSCR result = JSHelper.newClass(TWDateSCR.class, scope);
        // The object must be a Calendar. Any other type fails the cast with ClassCastException.
        result.setCalendar((Calendar) object);
        return result;
    }

    /**
     * Create a new Calendar set to the current time and wrap it in the
     * javascript object that represents it.
     *
     * @param twClass the TWClass representing the java object that needs to be created
     * @param scope
     * @param params  constructor arguments, ignored here
     * @return the newly create javascript object
     * @throws com.alvilin.core.AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        // A new script date starts at the current time in the default time zone and locale. Any
        // params are ignored.
        Calendar javaObject = Calendar.getInstance();
        return toJSScriptable(javaObject, scope);
    }

}
