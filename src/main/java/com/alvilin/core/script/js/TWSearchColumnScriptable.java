/*
 * Gives scripts a search column: a name paired with a kind, one of Process, BusinessData,
 * ProcessInstance or Task. Scripts can create one with new and edit it through the name and type
 * properties. Kinds are stored as enum values but pass in and out of scripts as strings.
 * finishInit hangs four read-only lookup objects on the constructor. Types maps names to kind
 * strings, and ProcessColumns, ProcessInstanceColumns and TaskColumns give the known column names
 * for each kind, so scripts can write constants such as TWSearchColumn.TaskColumns.DueDate instead
 * of bare strings.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWSearchColumnScriptable extends AbstractTypeAwareScriptableObject
{
	private String name = null;
	
	/**
	 * Kind of column, kept as the enum but exposed to scripts only as its string.
	 */
	private Types.Type type = null;
	
	public TWSearchColumnScriptable()
	{
	}

	@SuppressWarnings("unused")
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
	{
		// Script arguments are ignored; the new column starts with a null name and type, which are
		// then set through the properties.
		return new TWSearchColumnScriptable();
	}
	
	public TWSearchColumnScriptable(Types.Type type, String name)
	{
		this.name = name;
		this.type = type;
	}
	
	public static void finishInit(Scriptable scope, FunctionObject constructor,
			Scriptable prototype)
	{
		Types types = new Types();
		JSHelper.initJSObject(types, scope);
		// Each lookup is passed with the scope to JSHelper.initJSObject before it is attached, and
		// READONLY keeps scripts from replacing the property.
		constructor.defineProperty("Types", types, ScriptableObject.READONLY);
		
		ProcessColumns processColums = new ProcessColumns();
        JSHelper.initJSObject(processColums, scope);
        constructor.defineProperty("ProcessColumns", processColums, ScriptableObject.READONLY);

        ProcessInstanceColumns processInstanceColums = new ProcessInstanceColumns();
        JSHelper.initJSObject(processInstanceColums, scope);
        constructor.defineProperty("ProcessInstanceColumns", processInstanceColums, ScriptableObject.READONLY);		
        
        TaskColumns taskColums = new TaskColumns();
        JSHelper.initJSObject(taskColums, scope);
        constructor.defineProperty("TaskColumns", taskColums, ScriptableObject.READONLY);        
	}
	
	@Override
	public String getClassName()
	{
		return "TWSearchColumn";
	}
	
	/**
	 * The Java accessors read and write the same fields as the script properties, so a change made
	 * from either side is seen by both.
	 */
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public Types.Type getType()
	{
		return type;
	}
	
	public void setType(Types.Type type)
	{
		this.type = type;
	}
	
	@SuppressWarnings("unused")
	public String jsGet_name()
	{
		return this.name;
	}
	
	@SuppressWarnings("unused")
	public void jsSet_name(String name)
	{
		// Scripts may assign any string, including null, as the name; no check is made.
		this.name = name;
	}
	
	@SuppressWarnings("unused")
    public String jsGet_type()
    {
        // Null when no type has been set; otherwise the enum's string, for example
        // "ProcessInstance".
        return type != null ? type.getValue() : null;
    }

	@SuppressWarnings("unused")
    public void jsSet_type(String type)
    {
        // Unrecognized strings, including null or a different case such as "process", become Task
        // rather than raising an error, so a misspelled type reads back as "Task".
        this.type = Types.Type.typeFromName(type);
    }	

	public static class Types extends ScriptableObject
	{

		public enum Type
		{
	    	Process("Process"), BusinessData("BusinessData"), ProcessInstance("ProcessInstance"), Task("Task");
	    	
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
	         * Matching is exact and case-sensitive; Task is returned for anything that is not one
	         * of the other three names.
	         */
	        public static Type typeFromName(String name)
	        {
	        	if (Process.getValue().equals(name))
		        {
	        		return Process;
	        	}
		        else if (BusinessData.getValue().equals(name))
		        {
		        	return BusinessData;
		        }
		        else if (ProcessInstance.getValue().equals(name))
		        {
		        	return ProcessInstance;
		        }
		        else 
		        {
	        		return Task;
	        	}
	        }
		}

		@Override
		public String getClassName()
		{
			return "TWSearchColumnTypes";
		}

		@Override
		public Object get(String name, Scriptable start)
		{
        	// Never NOT_FOUND: TWSearchColumn.Types.Task and TWSearchColumn.Types.anything both
        	// give "Task", so names the enum lacks cannot be told apart from Task.
        	Type type = Type.typeFromName(name);
        	String value = type.getValue();
        	return value;
		}

	}
	
    /**
     * Known column names for Process-kind columns; only Name is listed.
     */
    public static class ProcessColumns extends ScriptableObject
    {
        public enum Column
        {
            Name("Name");

            private String value;

            Column(String v)
            {
                value = v;
            }

            public String getValue()
            {
                return value;
            }

            /**
             * Case-insensitive: "name" and "NAME" both give Name, while any other string or null
             * gives null, so get can fall back to the default lookup.
             */
            public static Column columnFromName(java.lang.String name)
            {
                if (Name.getValue().equalsIgnoreCase(name))
                    return Name;
                else
                    return null;
            }

        }
        
        @Override
        public String getClassName()
        {
            return "TWSearchColumnProcessColumns";
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            Column column = Column.columnFromName(name);
            // For a name that is not recognized, column is null and the default property lookup
            // is used instead.
            if (column == null)
                return super.get(name, start);
            String value = column.getValue();
            return value;
        }
    }
    
    /**
     * Known column names for ProcessInstance-kind columns.
     */
    public static class ProcessInstanceColumns extends ScriptableObject
    {
        public enum Column
        {
            DueDate("DueDate"),
            ID("ID"),
            Name("Name"),
            Status("Status"),
            Snapshot("Snapshot"),
            ProcessApp("ProcessApp");

            private String value;

            Column(String v)
            {
                value = v;
            }

            public String getValue()
            {
                return value;
            }

            /**
             * Compares against each of the six values in turn without regard to case; no match, or
             * null, returns null.
             */
            public static Column columnFromName(java.lang.String name)
            {
                if (Name.getValue().equalsIgnoreCase(name))
                    return Name;
                else if (DueDate.getValue().equalsIgnoreCase(name))
                    return DueDate;
                else if (ID.getValue().equalsIgnoreCase(name))
                    return ID;
                else if (Status.getValue().equalsIgnoreCase(name))
                    return Status;
                else if (Snapshot.getValue().equalsIgnoreCase(name))
                    return Snapshot;
                else if (ProcessApp.getValue().equalsIgnoreCase(name))
                    return ProcessApp;
                else
                    return null;
            }

        }
        
        @Override
        public String getClassName()
        {
            return "TWSearchColumnProcessInstanceColumns";
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            // A name that is not in the list leaves column null, and the default lookup is used.
            Column column = Column.columnFromName(name);
            if (column == null)
                return super.get(name, start);
            // Returns the canonical spelling, so ProcessInstanceColumns.duedate reads as
            // "DueDate".
            String value = column.getValue();
            return value;
        }
    }
    
    /**
     * Known column names for Task-kind columns; DueDate, ID and Status share their spellings with
     * ProcessInstanceColumns.
     */
    public static class TaskColumns extends ScriptableObject
    {
        public enum Column
        {
            AssignedToRole("AssignedToRole"),
            AssignedToUser("AssignedToUser"),
            ClosedBy("ClosedBy"),
            ClosedDate("ClosedDate"),
            DueDate("DueDate"),
            ID("ID"),
            Priority("Priority"),
            ReadDate("ReadDate"),
            ReceivedDate("ReceivedDate"),
            ReceivedFrom("ReceivedFrom"),
            SentDate("SentDate"),
            Status("Status"),
            Subject("Subject"),
            Activity("Activity");

            private String value;

            Column(String v)
            {
                value = v;
            }

            public String getValue()
            {
                return value;
            }

            /**
             * Case-insensitive lookup over the fourteen values; no match, or null, returns null.
             */
            public static Column columnFromName(java.lang.String name)
            {
                if (AssignedToRole.getValue().equalsIgnoreCase(name))
                    return AssignedToRole;
                else if (AssignedToUser.getValue().equalsIgnoreCase(name))
                    return AssignedToUser;
                else if (ClosedBy.getValue().equalsIgnoreCase(name))
                    return ClosedBy;
                else if (ClosedDate.getValue().equalsIgnoreCase(name))
                    return ClosedDate;
                else if (DueDate.getValue().equalsIgnoreCase(name))
                    return DueDate;
                else if (ID.getValue().equalsIgnoreCase(name))
                    return ID;
                else if (Priority.getValue().equalsIgnoreCase(name))
                    return Priority;
                else if (ReadDate.getValue().equalsIgnoreCase(name))
                    return ReadDate;
                else if (ReceivedDate.getValue().equalsIgnoreCase(name))
                    return ReceivedDate;
                else if (ReceivedFrom.getValue().equalsIgnoreCase(name))
                    return ReceivedFrom;
                else if (SentDate.getValue().equalsIgnoreCase(name))
                    return SentDate;
                else if (Status.getValue().equalsIgnoreCase(name))
                    return Status;
                else if (Subject.getValue().equalsIgnoreCase(name))
                    return Subject;
                else if (Activity.getValue().equalsIgnoreCase(name))
                    return Activity;
                else
                    return null;
            }

        }
        
        @Override
        public String getClassName()
        {
            return "TWSearchColumnTaskColumns";
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            // A name that is not recognized leaves column null, and the default lookup is used.
            Column column = Column.columnFromName(name);
            if (column == null)
                return super.get(name, start);
            // Yields the canonical spelling, for example TaskColumns.assignedtouser gives
            // "AssignedToUser".
            String value = column.getValue();
            return value;
        }
    }    
		
}
