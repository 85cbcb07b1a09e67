/*
 * Reports an undeclared variable and picks one of three message keys by namespace: local, epv, or
 * any other name. The args array keeps the variable and namespace after the three location slots.
 * A null namespace throws NullPointerException at the first equals call.
 */
package com.alvilin.server.core;

import org.apache.log4j.Logger;

public class UndeclaredVariableRuntimeException
	extends LocatableException
{
	private static final Logger log =
		Logger.getLogger(UndeclaredVariableRuntimeException.class);
	protected String namespace;
	protected String variable;
	
	public UndeclaredVariableRuntimeException (String namespace, String variable)
	{
		super();
		if (namespace.equals("local")) 
		{
			setMessageKey("server.core.SymbolTable.undeclared_local_variable");
			initArgs(namespace, variable);
		}
		else if (namespace.equals("epv"))
		{
			setMessageKey("server.core.SymbolTable.undeclared_epv");
			initArgs(namespace, variable);
		}
		else
		{
			setMessageKey("server.core.SymbolTable.undeclared_namespace_variable");
			initArgs(namespace, variable);
		}
		this.namespace = namespace;
		this.variable = variable;
	}
	public String getNamespace()
	{
		return namespace;
	}
	public String getVariable()
	{
		return variable;
	}
	
	// Slots 0-2 are left for the location filled in by setLocation.
	private void initArgs(String namespace, String variable)
	{
		// Slot 3 holds the variable and slot 4 holds the namespace.
		args = new String[5];
		args[3] = variable;
		args[4] = namespace;
	}
}
