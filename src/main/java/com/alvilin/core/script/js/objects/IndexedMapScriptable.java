package com.alvilin.core.script.js.objects;

import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;

public class IndexedMapScriptable extends TWObjectScriptable
{
	public String getClassName()
	{
		return "IndexedMap";
	}

	/** Prototype members take precedence; otherwise the property value of the
	 *   wrapped object is returned.
	 */
	public Object get(String id, Scriptable start)
	{
		if (start != null && start.getPrototype() != null && start.getPrototype().has(id, start))
			return super.get(id, start);
        Object val = getTWObject().getPropertyValue(id);
        // The cast requires every property value to be Serializable before it is mapped for script
        // use.
        return JSMapperHelperRegistry.toJSScriptable( (Serializable) val, start );
    }

	
	/** Returns the array element at the given index, or null if out of range.
	 */
	public Object get(int id, Scriptable start)
	  {
	  // Both negative indexes and indexes at or past the size return null without reaching
	  // getArrayData. For example, with size 3, index 3 gives null.
	  if (id < getTWObject().getArraySize() && id >= 0)
	    {
	    Object val = getTWObject().getArrayData(id);
	    return JSMapperHelperRegistry.toJSScriptable( (Serializable) val, start );
	  	}
	  return null;
	  }
}
