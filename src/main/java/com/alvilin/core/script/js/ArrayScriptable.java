/*
 * Exposes a Java list to Rhino scripts as the host class "TWList", so scripts can build one from a
 * JavaScript array, read and write it by index, insert or remove items, and convert it to a native
 * array or a TWDElement. Indexed reads and writes go through the overridden get and put, which go
 * straight to the backing ArrayList, and values written by index are stored as strings.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.UtilityAllCore;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ArrayScriptable extends ScriptableObject
{

	/**
	 * Backing store for both indexed access and the jsFunction methods; setArrayList swaps in the
	 * caller's list itself, so later changes show up on both sides.
	 */
	public ArrayList _a = new ArrayList ();

	public String getClassName()
	{
		return "TWList";
	}

	public int jsFunction_length ()
	{
		return _a.size();
	}

	/**
	 * Removes by position, not by value, because remove gets an int; an id outside 0..size-1
	 * throws IndexOutOfBoundsException.
	 */
	public void jsFunction_remove (Integer id)
	{
		_a.remove (id.intValue());
	}

	/**
	 * Shifts later items up; an id equal to length() appends.
	 */
	public void jsFunction_insert (Integer id, String data)
	{
		_a.add (id.intValue(), data);
	}

	public ArrayList getArrayList ()
	{
		return _a;
	}

	public void setArrayList(ArrayList list)
	{
		this._a = list;
	}

	/**
	 * Zero arguments, or two or more, give an empty list. A single NativeArray has each element
	 * copied unconverted, and any other single argument is reported as a runtime error naming its
	 * class.
	 */
	public static Scriptable jsConstructor (Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		ArrayScriptable list = new ArrayScriptable ();
		if (args.length == 1)
		{
			System.out.println (" " + args[0]);
			if (args[0] instanceof NativeArray)
			{ // TODO: what about NeedIterator
				NativeArray array = (NativeArray)args[0];
				for (int i=0; i<array.getLength(); i++)
				{
					list._a.add (array.get (i, null)); // TODO: What is start?
				}
			}
			else if (args[0] instanceof Scriptable)
			{
				throw Context.reportRuntimeError ("Only array can be given to the TWList constructor ("+((Scriptable)args[0]).getClassName()+")");
			}
			else
			{
				throw Context.reportRuntimeError ("Only array can be given to the TWList constructor ("+args[0].getClass()+")");
			}
		}
		return list;
	}

	public Object jsFunction_toArray ()
	{
		NativeArray array = new NativeArray (this._a.toArray());
		// Parent scope and the scope's Array prototype are set so the result acts as an ordinary
		// script array.
		array.setParentScope(getParentScope());
		array.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), array.getClassName()));
		return array;
	}

	public Object jsFunction_toXML ()
	{
		TWDElement elem = new TWDElement ();
		elem.setParentScope(getParentScope());
		elem.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), elem.getClassName()));
		elem.setElement(UtilityAllCore.getArrayElementValue (this._a)); 
		return elem;
	}

	/**
	 * An in-range index returns the item's toString() or null, and any other index returns
	 * undefined; for example with three items, get(3) is undefined.
	 */
	public Object get(int id, Scriptable start)
	{
		if (id >= 0 && id < this._a.size())
		{
			return this._a.get(id) == null ? null : this._a.get(id).toString();
		}
		else
		{
			return Context.getUndefinedValue();
		}
	}

	public void put(int id, Scriptable start, Object value)
	{
		// Index equal to size appends, so with two items put(2) grows the list to three, while
		// put(5) or a negative index becomes a plain property and leaves the list unchanged.
		if (id < 0 || id > this._a.size())
		{
			super.put(id, start, value);
		}
		else
		{
			if (id==this._a.size())
				this._a.add(Context.toString(value));
			else
				this._a.set(id, Context.toString(value));
		}
	}

	public Object getDefaultValue (Class hint) 
	{
		// Returns the raw ArrayList whatever the hint is.
		return this._a;
	}

}
