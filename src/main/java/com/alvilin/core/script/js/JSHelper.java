package com.alvilin.core.script.js;

import com.gartaro.langutil.templates.UnaryFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * Helpers for making host objects and arrays in a script scope.
 */
public class JSHelper
{
    /**
     * The top-level scope of the given scope.
     */
    public static Scriptable getTopScope(Scriptable scope)
    {
        return ScriptableObject.getTopLevelScope(scope);
    }

    /**
     * Creates an instance of a host object class with its no-argument constructor, with the prototype of its class
     * (see initJSObject) and the given scope as its parent: an object made by another (a report's chart, the chart's
     * services) finds it among its parents (TWServiceScriptable finds its report so).
     */
    public static <T> T newClass(Class<T> clazz, Scriptable scope)
    {
        try {
            // The class needs an accessible no-argument constructor. Failures reach the script
            // wrapped as WrappedException.
            T instance = clazz.newInstance();
            if (instance instanceof Scriptable) {
                // The prototype is looked up in the top-level scope, and the next line then
                // replaces the parent with the given scope. This order keeps the given scope as
                // parent.
                initJSObject((Scriptable) instance, scope);
                ((Scriptable) instance).setParentScope(scope);
            }
            return instance;
        } catch (InstantiationException e) {
            throw new WrappedException(e);
        } catch (IllegalAccessException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Makes the top-level scope of the given scope the parent of the object, and gives it the
     * prototype defined for its class name there, or Object's prototype when none is defined.
     */
    public static void initJSObject(Scriptable object, Scriptable scope)
    {
        Scriptable top = ScriptableObject.getTopLevelScope(scope);
        object.setParentScope(top);
        Scriptable prototype = ScriptableObject.getClassPrototype(top, object.getClassName());
        if (prototype == null) {
            prototype = ScriptableObject.getObjectPrototype(top);
        }
        // When the object is its own class prototype, it is left alone to avoid a prototype cycle.
        if (prototype != object) {
            object.setPrototype(prototype);
        }
    }

    /**
     * A script array holding the elements of the collection, in its iteration order.
     */
    public static NativeArray collectionToJSArray(Collection<?> collection, Scriptable scope)
    {
        // A null collection gives an empty array.
        Object[] elements = collection == null ? new Object[0] : collection.toArray();
        return newArray(elements, scope);
    }

    /**
     * A script array holding the elements of the collection, each turned into its script value by
     * the function.
     */
    public static <A, R> NativeArray collectionToJSArray(Collection<? extends A> collection, Scriptable scope,
            UnaryFunction<A, R, ? extends Throwable> function)
    {
        List<Object> elements = new ArrayList<Object>();
        if (collection != null) {
            for (A item : collection) {
                try {
                    elements.add(function.execute(item));
                } catch (RuntimeException e) {
                    throw e;
                } catch (Throwable t) {
                    throw new WrappedException(t);
                }
            }
        }
        return newArray(elements.toArray(), scope);
    }

    /**
     * The elements of a script array as a list, in index order.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> jsArrayToCollection(NativeArray array)
    {
        List<T> result = new ArrayList<T>();
        if (array == null) {
            return result;
        }
        long length = array.getLength();
        for (int i = 0; i < length; i++) {
            Object value = ScriptableObject.getProperty(array, i);
            // Missing indices in a sparse array become null, so the list length always equals the
            // array length.
            result.add(value == Scriptable.NOT_FOUND ? null : (T) value);
        }
        return result;
    }

    private static NativeArray newArray(Object[] elements, Scriptable scope)
    {
        // Entering joins the thread's current context if there is one, and the finally block
        // always balances it.
        Context cx = Context.enter();
        try {
            // The array is created in the top-level scope so that it gets the standard Array
            // prototype.
            return (NativeArray) cx.newArray(ScriptableObject.getTopLevelScope(scope), elements);
        } finally {
            Context.exit();
        }
    }
}
