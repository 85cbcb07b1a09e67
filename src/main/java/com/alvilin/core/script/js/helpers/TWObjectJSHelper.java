package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWObjectScriptable;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;

/**
 * Maps a TWObject to a TWObjectScriptable, keeping the wrapper subclass it came from.
 */
public class TWObjectJSHelper implements JSMapperHelper {
    private static final Logger logger = Logger.getLogger(TWObjectJSHelper.class);

    public TWObjectJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        TWObjectScriptable scriptable = (TWObjectScriptable) obj;
        TWObject twObject = scriptable.getTWObject();

        // Remember the scriptable class so the same JS class is used when converting back
        twObject.setInternalScriptableClassName(obj.getClass().getName());

        return twObject;
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        TWObject twObject = (TWObject) object;

        try {
            TWObjectScriptable result;

            if (twObject.getInternalScriptableClassName() != null) {
                // The recorded name must still load and be a TWObjectScriptable. If not, the error
                // comes back as a AlraNoRuntimeException.
                result = (TWObjectScriptable) JSHelper.newClass(Class.forName(twObject.getInternalScriptableClassName()), scope);

            } else {
                result = JSHelper.newClass(TWObjectScriptable.class, scope);
            }

            // Set the TW Object within the JS object
            result.setTWObject((TWObject) object);

            return result;
        } catch (ClassCastException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);

        } catch (ClassNotFoundException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);

        }
    }

    /**
     * Create a new TWObject for the twClass given (a record for the system
     * "Record" class) and wrap it in the javascript object that represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    constructor arguments, ignored here
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {

        TWObject twObject;
        // The system "Record" class gets a generic record rather than a typed object.
        if (twClass.isSystemClass() && "Record".equals(twClass.getName())) {
            twObject = TWObject.newRecord(twClass.getVersioningContext());
        } else {
            twObject = TWObject.newObject(twClass);
        }

        return TWObjectJSHelper.this.toJSScriptable(twObject, scope);
    }
}
