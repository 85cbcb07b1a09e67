/*
 * Holds one sort rule built by scripts: the column to sort by and a direction. Scripts create it
 * with new and set the column and order properties. The direction is stored as an enum but is read
 * and written as a string. finishInit attaches a read-only Orders lookup for the direction names.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWSearchOrderingScriptable extends 
	AbstractTypeAwareScriptableObject
{
	private TWSearchColumnScriptable column = null;
	/**
	 * Direction; null means none has been set yet.
	 */
	private OrdersScriptable.Type order = null;
	
	
	public TWSearchOrderingScriptable()
	{
	}

	@SuppressWarnings("unused")
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		return new TWSearchOrderingScriptable();
	}
	
	public static void finishInit(Scriptable scope, FunctionObject constructor,
			Scriptable prototype)
	{
	    OrdersScriptable orders = new OrdersScriptable();
        JSHelper.initJSObject(orders, scope);
        constructor.defineProperty("Orders", orders, ScriptableObject.READONLY);
	}
	
	@Override
	public String getClassName()
	{
		return "TWSearchOrdering";
	}
	
	public TWSearchColumnScriptable getColumn()
	{
		return column;
	}
	
	public void setColumn(TWSearchColumnScriptable column)
	{
		this.column = column;
	}
	
	public OrdersScriptable.Type getOrder()
	{
		return this.order;
	}
	
	public void setOrder(OrdersScriptable.Type order)
	{
		this.order = order;
	}
	
	public TWSearchColumnScriptable jsGet_column()
	{
		return this.column;
	}
	
	public void jsSet_column(TWSearchColumnScriptable column)
	{
		this.column = column;
	}
	
	public String jsGet_order()
	{
		// Null until an order is set; after any assignment it yields "Ascending" or "Descending".
		return order != null ? order.getValue() : null;
	}
	
	public void jsSet_order(String order)
	{
		// Only the exact string "Ascending" sorts ascending; anything else, including "ascending"
		// or null, becomes Descending.
		this.order = OrdersScriptable.Type.orderFromName(order);
	}
	
	public static class OrdersScriptable extends ScriptableObject
	{
		public enum Type
		{
	    	Ascending("Ascending"), Descending("Descending");
	    	
			private String value;

			Type(String v)
	        {
	            value = v;
	        }

	        public String getValue()
	        {
	            return value;
	        }	
	        
	        public static Type orderFromName(String name)
	        {
	        	if (Ascending.getValue().equals(name))
		        {
	        		return Ascending;
	        	}
		        else
		        {
	        		return Descending;
		        }
	        }	        		
		}

        @Override
        public String getClassName()
        {
            return "TWSearchOrderingOrders";
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            // Never NOT_FOUND: Orders.Ascending gives "Ascending" and every other property name
            // gives "Descending".
            Type type = Type.orderFromName(name);
            String value = type.getValue();
            return value;
        }
	}
}
