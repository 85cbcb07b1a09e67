/*
 * Acts as the JavaScript constructor for one TWClass, or for typed arrays when an item class is
 * set. Calling it with new returns one of three things: a wrapped TWObject, a Calendar for date
 * and time classes, or a mapped system-class instance. Calling it as a plain function returns
 * null. hasInstance backs instanceof by matching both the class id and the array item class id of
 * a TWObjectScriptable. The class fields are set through the setters, and construct needs twClass
 * whenever arrayItemTWClass is null.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JSMappingsSystemClassConfig;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * JavaScript TWClass constructor object used for construct TWObject of specified TWClass
 */
public class TWClassJSConstructor extends ScriptableObject implements Function
{
    private static final Logger logger = Logger.getLogger(TWClassJSConstructor.class);

    /**
     * The class to build; when it is null, hasInstance requires the object to have no class id.
     */
    private TWClass twClass;
    /**
     * When set, construct builds a typed array of this item class and skips the other branches.
     */
    private TWClass arrayItemTWClass;

    public TWClass getTWClass()
    {
        return twClass;
    }

    public void setTWClass(TWClass twClass)
    {
        this.twClass = twClass;
    }

    public TWClass getArrayItemTWClass()
    {
        return arrayItemTWClass;
    }

    public void setArrayItemTWClass(TWClass arrayItemTWClass)
    {
        this.arrayItemTWClass = arrayItemTWClass;
    }

    public String getClassName()
    {
        return "TWClassJSConstructor";
    }

    public Object call(Context context, Scriptable scriptable, Scriptable scriptable1, Object[] objects) throws JavaScriptException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: call(), context = " + context + ", scriptable = " + scriptable + ", scriptable1 = " + scriptable1 + ", objects = " + objects);
        }
        return null; // calling as a function is not supported
    }

    public Scriptable construct(Context context, Scriptable scriptable, Object[] objects) throws JavaScriptException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: construct(), context = " + context + ", scriptable = " + scriptable + ", objects = " + objects);
        }
        // These checks run before the array branch, so an ANY or primitive twClass rejects
        // construction even when arrayItemTWClass is set.
        if (twClass != null)
        {
            if (twClass.isANY())
            {
                throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWClassJSConstructor.cannot_create_instance_of_ANY", twClass.getName()));
            }
            else if (twClass.isSimpleType() && !twClass.isDate() && !twClass.isTime())
            {
                // Simple types other than date and time are refused; dates and times fall through
                // to the Calendar branch.
                throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWClassJSConstructor.cannot_create_instance_of_primitive_classes", twClass.getName()));
            }
        }

        Scriptable result;
        if (arrayItemTWClass != null)
        {
            TWObject twObject = TWObject.newTypedArray(arrayItemTWClass);
            // No arguments, or an empty argument list, yields an empty typed array.
            if (objects != null && objects.length != 0)
            {
                // Exactly one JS array argument is accepted. For example, new X([1, 2]) adds two
                // items, while new X(1, 2) or new X('a') reports a runtime error.
                if (!(objects.length == 1 && objects[0] instanceof NativeArray))
                {
                    throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWClassJSConstructor.bad_array_constructor_arguments"));
                }
                else
                {
                    NativeArray array = (NativeArray) objects[0];
                    // Copies elements in index order up to the array's length, adding each value
                    // as NativeArray.get returns it.
                    for (int i = 0; i < array.jsGet_length(); i++)
                    {
                        twObject.addArrayData(array.get(i, null));
                    }
                }
            }
            result = (Scriptable) JSMapperHelperRegistry.toJSScriptable(twObject, scriptable);
        }
        else if (twClass.isDate() || twClass.isTime())
        {
            // Date and time classes construct the current moment, and any constructor arguments
            // are ignored.
            Calendar calendar = Calendar.getInstance();
            result = (Scriptable) JSMapperHelperRegistry.toJSScriptable(calendar, scriptable);
        }
        else if (twClass.isSystemClass())
        {
            try
            {
                // The script class name is looked up in configuration by the TWClass name, and the
                // arguments are passed through to build the instance.
                result = (Scriptable) JSMapperHelperRegistry.createNewJSInstance(getSystemClass(twClass.getName()), twClass, scriptable, objects);
            }
            catch (AlraNoException e)
            {
                // Rethrows the checked failure unchecked, since construct cannot declare
                // AlraNoException.
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
        }
        else
        {
            // Any other class yields a new TWObject of that class, wrapped for the calling scope,
            // and the arguments are ignored.
            TWObject twObject = TWObject.newObject(twClass);
            result = (Scriptable) JSMapperHelperRegistry.toJSScriptable(twObject, scriptable);
        }


        if (logger.isDebugEnabled())
        {
            logger.debug("END: construct(), result = " + result);
        }
        return result;
    }

    private String getSystemClass(String jsClassName)
    {
        // Searches the configured system classes in order; the first entry whose name equals
        // jsClassName wins.
        JSMappingsSystemClassConfig[] systemClasses = TWConfiguration.getInstance().getCommon().getStSupportedObjects().getSystemClass();
        for (int i = 0; i < systemClasses.length; i++)
        {
            if (systemClasses[i].getName().equals(jsClassName))
            {
                return systemClasses[i].getJsClass();
            }
        }
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWClassJSConstructor.cannot_find_system_class", twClass.getName()));
    }

    public boolean hasInstance(Scriptable value)
    {
        if (!(value instanceof TWObjectScriptable))
        {
            return false;
        }
        TWObjectScriptable objectScriptable = (TWObjectScriptable) value;
        // Item classes must agree: when an item class is set, the object's item class id must
        // equal its id; when none is set, the object must have no item class id.
        if (arrayItemTWClass != null)
        {
            if (!(arrayItemTWClass.getId().equals(objectScriptable.getTWObject().getArrayItemTWClassId())))
            {
                return false;
            }
        }
        else
        {
            if (objectScriptable.getTWObject().getArrayItemTWClassId() != null)
            {
                return false;
            }
        }
        // The same rule applies to the class itself. For example, a constructor for a plain class
        // rejects a typed array because the item id check already failed.
        if (twClass != null)
        {
            if (!(twClass.getId().equals(objectScriptable.getTWObject().getTWClassId())))
            {
                return false;
            }
        }
        else
        {
            if (objectScriptable.getTWObject().getTWClassId() != null)
            {
                return false;
            }
        }
        return true;
    }
}
