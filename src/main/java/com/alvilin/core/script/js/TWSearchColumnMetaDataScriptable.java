/*
 * Describes one column of a search result to scripts: its kind (from
 * TWSearchColumnScriptable.Types), its name, an optional display name, its value type, and whether
 * it may appear in a search condition. Instances are built and filled from Java, because the
 * script constructor always throws. Scripts only read them through the jsGet_ properties, which
 * turn the enum fields into their string values. finishInit attaches a read-only ValueTypes lookup
 * object to the constructor, so scripts can name value types as strings.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWSearchColumnMetaDataScriptable extends AbstractTypeAwareScriptableObject
{
    private String  name     = null;

    private String  displayName    = null;

    private TWSearchColumnScriptable.Types.Type type     = null; 
    
    private ValueTypesScriptable.Type valueType = null;
    
    /**
     * Fixed when the object is built, since no setter exists; scripts read it through
     * jsGet_isUsableInSearchCondition.
     */
    private boolean isUsableInSearchCondition = false;
    
    private static final String CLASS_NAME = "TWSearchColumnMetaData";
    
    public TWSearchColumnMetaDataScriptable()
    {
    }

    public TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type type,
    		String name,
    		ValueTypesScriptable.Type valueType,
    		boolean isUsableInSearchCondition)
    {
    	// Delegates with a null display name, so jsGet_displayName yields null for columns built
    	// this way.
    	this(type, name, null, valueType, isUsableInSearchCondition);
    }
    
    public TWSearchColumnMetaDataScriptable(TWSearchColumnScriptable.Types.Type type,
    		String name, String displayName,
    		ValueTypesScriptable.Type valueType,
    		boolean isUsableInSearchCondition)
    {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.valueType = valueType;
        this.isUsableInSearchCondition = isUsableInSearchCondition;
    }

    public static void finishInit(Scriptable scope, FunctionObject constructor,
                                  Scriptable prototype)
    {
        ValueTypesScriptable types = new ValueTypesScriptable();
        JSHelper.initJSObject(types, scope);
        // READONLY keeps scripts from replacing the lookup; for example
        // TWSearchColumnMetaData.ValueTypes.Integer reads as "Integer".
        constructor.defineProperty("ValueTypes", types, ScriptableObject.READONLY);
    }

    @Override
    public String getClassName()
    {
        return CLASS_NAME;
    }

    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        // Scripts cannot create this type with new; the call fails with the message looked up
        // under this key, given the class name.
        String errorMessage = MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME);
        throw Context.reportRuntimeError(errorMessage);
    }

    public void setName(String name) 
    {
        this.name = name;
    }
    
    public String getName()
    {
        return this.name;
    }

    public TWSearchColumnScriptable.Types.Type getType()
    {
    	return type;
    }
    
    public ValueTypesScriptable.Type getValueType()
    {
        return valueType;
    }

    public void setValueType(ValueTypesScriptable.Type valueType)
    {
        this.valueType = valueType;
    }

    
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    
	@SuppressWarnings("unused")
	public String jsGet_name()
	{
		return this.name;
	}
	
	@SuppressWarnings("unused")
    public String jsGet_type()
    {
        // Scripts see the enum's string value, or null when no type was set, rather than the Java
        // enum.
        return type != null ? type.getValue() : null;
    }

	@SuppressWarnings("unused")
	public String jsGet_valueType()
    {
        return valueType != null ? valueType.getValue() : null;
    }

	@SuppressWarnings("unused")
	public boolean jsGet_isUsableInSearchCondition()
	{
		return isUsableInSearchCondition;
	}

	@SuppressWarnings("unused")
    public String jsGet_displayName()
    {
        return displayName;
    }

    public static class ValueTypesScriptable extends ScriptableObject
    {
        public enum Type
        {
        	
            String("String"), Integer("Integer"), DateTime("DateTime"), Boolean("Boolean"), Decimal("Decimal");

            private java.lang.String value;

            Type(String v)
            {
                value = v;
            }

            public java.lang.String getValue()
            {
                return value;
            }

            /**
             * Matching is exact and case-sensitive, and any name that matches none of the first
             * four, including null, maps to Decimal.
             */
            public static Type typeFromName(java.lang.String name)
            {
                if (String.getValue().equals(name))
                    return String;
                else if (Integer.getValue().equals(name))
                    return Integer;
                else if (DateTime.getValue().equals(name))
                    return DateTime;
                else if (Boolean.getValue().equals(name))
                    return Boolean;
                else
                    return Decimal;
            }

        }
        
        @Override
		public String getClassName()
		{
			return "TWSearchColumnValueTypes";
		}

		@Override
		public Object get(String name, Scriptable start)
		{
			// Every property read answers with a string and never NOT_FOUND: ValueTypes.Integer
			// gives "Integer", while ValueTypes.integer or any unknown name falls through
			// typeFromName to "Decimal".
			Type type = Type.typeFromName(name);
			String value = type.getValue();
			return value;
		}
    }
}
