/*
 * Holds one search condition built by scripts: a column, a comparison operator and a value to
 * compare against. Scripts create it with new and fill the column, operator and value properties,
 * and Java code reads them back through the getters. finishInit attaches a read-only Operations
 * lookup that turns operator names into their strings.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWSearchConditionScriptable extends 
	AbstractTypeAwareScriptableObject
{
	/**
	 * Column to test, held by reference to the script's TWSearchColumn object, so later edits to
	 * that column show here too.
	 */
	private TWSearchColumnScriptable column = null;
	private OperationsScriptable.Type operator = null;
	/**
	 * Any script or Java value is stored as given, with no check against the column's value type.
	 */
	private Object value = null;
	
	public TWSearchConditionScriptable()
	{
	}

	@SuppressWarnings("unused")
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		return new TWSearchConditionScriptable();
	}
	
	public static void finishInit(Scriptable scope, FunctionObject constructor,
			Scriptable prototype)
	{
		OperationsScriptable operations = new OperationsScriptable();
		JSHelper.initJSObject(operations, scope);
		constructor.defineProperty("Operations", operations, ScriptableObject.READONLY);
	}
	
	@Override
	public String getClassName()
	{
		return "TWSearchCondition";
	}
	
	
	public TWSearchColumnScriptable getColumn()
	{
		return column;
	}
	
	public void setColumn(TWSearchColumnScriptable column)
	{
		this.column = column;
	}
	
	public void setOperator(OperationsScriptable.Type operator)
	{
		this.operator = operator;
	}
	
	public OperationsScriptable.Type getOperator()
	{
		return this.operator;
	}
	
	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public TWSearchColumnScriptable jsGet_column()
	{
		return this.column;
	}
	
	public void jsSet_column(TWSearchColumnScriptable column)
	{
		this.column = column;
	}
	
	public String jsGet_operator()
	{
		// Null when no operator is set, or when the last assigned name was not recognized.
		return operator != null ? operator.getValue() : null;
	}
	
	public void jsSet_operator(String operator)
	{
		// Unlike the column-type and ordering lookups, an unknown name here gives null rather than
		// a default, so operator = "equals" (wrong case) leaves the operator null.
		this.operator = OperationsScriptable.Type.operationFromName(operator);
	}
	
	public Object jsGet_value()
	{
		return this.value;
	}
	
	public void jsSet_value(Object value)
	{
		this.value = value;
	}
	
	public static class OperationsScriptable extends ScriptableObject
	{
		public enum Type
		{
	    	Contains("Contains"), Equals("Equals"), GreaterThan("GreaterThan"), 
	    	LessThan("LessThan"), NotEquals("NotEquals"), StartsWith("StartsWith");
	    	
			private String value;

			Type(String v)
	        {
	            value = v;
	        }

	        public String getValue()
	        {
	            return value;
	        }	
	        
	        /**
	         * Exact, case-sensitive matching against the six values; no match, or null, returns
	         * null.
	         */
	        public static Type operationFromName(String name)
	        {
	        	if (Contains.getValue().equals(name))
		        {
	        		return Contains;
	        	}
		        else if (Equals.getValue().equals(name))
		        {
		        	return Equals;
		        }
		        else if (GreaterThan.getValue().equals(name))
		        {
		        	return GreaterThan;
		        }
		        else if (LessThan.getValue().equals(name))
		        {
		        	return LessThan;
		        }
		        else if (NotEquals.getValue().equals(name))
		        {
		        	return NotEquals;
		        }
		        else if (StartsWith.getValue().equals(name))
		        {
		        	return StartsWith;
		        }	
		        else
		        {
		        	return null;
		        }
	        }	        
		}

		@Override
		public String getClassName()
		{
			return "TWSearchConditionOperations";
		}

		@Override
		public Object get(String name, Scriptable start)
		{
        	// For a name that is not an operation, type is null and the ordinary
        	// property lookup is used instead.
        	Type type = Type.operationFromName(name);
        	if (type == null)
        	{
        		return super.get(name, start);
        	}
        	// Known names read as their own string, for example Operations.StartsWith gives
        	// "StartsWith".
        	String value = type.getValue();
        	return value;
		}
	}
}
