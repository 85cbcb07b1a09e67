package com.alvilin.core.script.js;

import com.alvilin.server.core.SymbolTable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class provides access to a set of global JavaScript objects and
 * functions.
 */
public class TWScriptable extends AbstractTWScriptable implements SymbolTableAware<SymbolTable>
{
	private static final long serialVersionUID = 2707566125551021734L;

	/** Our logging handle. */
	private static final Category logger = Logger.getLogger(TWScriptable.class);

	private SymbolTable symbolTable;

	/** {@inheritDoc} */
	public String getClassName()
	{
		return "TW";
	}

	/**
	 * Register these namespaces.
	 */
	public void registerNamespaces()
	{
		// The superclass namespaces are registered first, then the local, system, epv and resource
		// namespaces are added.
		super.registerNamespaces();
		registerNamespace("local", this.<TWLocalNamespaceScriptable>getNamespaceFactory(TWLocalNamespaceScriptable.class));
		registerNamespace("system", this.<TWSystemNamespaceScriptable>getNamespaceFactory(TWSystemNamespaceScriptable.class));
		registerNamespace("epv", this.<TWEpvNamespaceScriptable>getNamespaceFactory(TWEpvNamespaceScriptable.class));
		registerNamespace("resource", TWResourceNamespaceScriptable.class);
	}

	/**
	 * The intersection bound lets the factory give every namespace this object's symbol table as
	 * soon as it is created.
	 */
	private <T extends Scriptable & SymbolTableAware<SymbolTable>> NamespaceScriptableFactory<T> getNamespaceFactory(final Class<T> clazz)
	{
		return new NamespaceScriptableFactory<T>()
		{
			public T create(Scriptable scope)
			{
				// The symbol table is read when the namespace is created, not when this factory is
				// made, so a table set later is still picked up.
				T namespace = JSHelper.newClass(clazz, scope);
				namespace.setSymbolTable(getSymbolTable());
				return namespace;
			}
		};
	}

	/**
	 * Tell if this object has property with specified name implemented by this class.
	 * @param name the name of the property
	 * @param start the actual object from which property lookup has started
	 */
	public boolean has(String name, Scriptable start)
	{
		assertTWExists();
		return super.has(name, start);
	}

	/**
	 * Sets the named property to value.
	 * @param name the name of the property
	 * @param start the actual object from which property lookup has started
	 * @param value the value to set as property
	 */
	public void put(String name, Scriptable start, Object value)
	{
		assertTWExists();
		super.put(name, start, value);
	}

	/**
	 * The check has an empty body, so has and put currently behave exactly like the superclass.
	 */
	private void assertTWExists()
	{
	}

	public SymbolTable getSymbolTable()
	{
		return symbolTable;
	}

	public void setSymbolTable(SymbolTable symbolTable)
	{
		this.symbolTable = symbolTable;
	}

	/**
	 * Obtain the XML text rendering of the contents of this object.
	 * @return XML text rendering of this object.
	 */
	public Object jsFunction_toString()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("jsFunction_toString()");
		}
		// The string form is the XML text of the symbol table, so it costs a full XML conversion.
		return jsFunction_toXML().toString();
	}

	/**
	 * Obtain the E4X object representation of the contents of this object.
	 * @return E4X object representation of this object.
	 */
	public Object jsFunction_toXML()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("jsFunction_toXML()");
		}

		TWDElement elem = new TWDElement();
		elem.setParentScope(getParentScope());
		// The prototype is taken from the parent scope's TWDElement class, which must already be
		// defined there.
		elem.setPrototype(ScriptableObject.getClassPrototype(getParentScope(), elem.getClassName()));
		// This needs a symbol table to have been set; with none it throws a NullPointerException.
		elem.setElement(symbolTable.toXML());
		return elem;
	}
}
