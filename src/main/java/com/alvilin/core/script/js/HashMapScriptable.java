/*
 * Exposes a Java HashMap to Rhino scripts as the host class "TWMap", keyed by strings. Integer
 * indexes are turned into decimal string keys, so map[1] and map["1"] reach the same entry.
 * Non-function values are stored as their toString(), while FunctionObject values go to ordinary
 * properties.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.UtilityAllCore;

import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A JavaScript Array, but implemented as a HashMap...
 */
public class HashMapScriptable extends ScriptableObject
{

	public HashMap _a = new HashMap ();

	public String getClassName()
	{
		return "TWMap";
	}

	public int jsFunction_length ()
	{
		return this._a.size();
	}

	public void jsFunction_remove (String key)
	{
		this._a.remove(key);
	}

	public HashMap getHashMap ()
	{
		return _a;
	}

	public void setHashMap(HashMap map)
	{
		this._a = map;
	}

	public Object jsFunction_keyArray ()
	{
		NativeArray array = new NativeArray (this._a.keySet().toArray());
		array.setParentScope(getParentScope());
		array.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), array.getClassName()));
		return array;
	}

	public Object jsFunction_valueArray ()
	{
		NativeArray array = new NativeArray (this._a.values().toArray());
		array.setParentScope(getParentScope());
		array.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), array.getClassName()));
		return array;
	}

	public Object jsFunction_item (String key)
	{
		// Null or missing entries both come back as undefined.
		Object val = this._a.get(key);
		if (val != null) return val;
		return Context.getUndefinedValue();
	}

	public Object jsFunction_toXML ()
	{
		TWDElement elem = new TWDElement ();
		elem.setParentScope(getParentScope());
		elem.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), elem.getClassName()));
		elem.setElement(UtilityAllCore.getHashMapElementValue (this._a));
		return elem;
	}

	/**
	 * A stored entry shadows a property of the same name, so an entry keyed "remove" is returned
	 * instead of the remove method; only keys with no entry fall back to ordinary properties.
	 */
	public Object get(String id, Scriptable start)
	{
		Object val = this._a.get(id);
		if (val != null)
			return this._a.get(id).toString();
		else
			return super.get(id, start);
	}

	public Object get(int id, Scriptable start)
	{
		// Index 3 becomes key "3".
		return this.get(""+id, start);
	}

	public void put(String id, Scriptable start, Object value)
	{
		// Functions are kept as properties because the map would keep only their string form.
		if (value instanceof FunctionObject)
			super.put(id, start, value);
		else
			this._a.put(id, value.toString());
	}

	public void put(int id, Scriptable start, Object value)
	{
		this.put(""+id, start, value);
	}

	public Object getDefaultValue (Class hint)
	{
		return this._a;
	}

}
