/*
 * Exposes a script object in which every named property reads back as one of two type names, by
 * passing the property id through Type.typeFromName.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWOrganizeByTypesScriptable extends ScriptableObject {

	public enum Type {
		Task ("Task"),
		ProcessInstance ("ProcessInstance");
			
		private String value;
		
		private Type (String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
		
		/**
		 * Only the exact name "Task" maps to Task; null or any other name falls through to
		 * ProcessInstance.
		 */
		public static Type typeFromName(String name) {
			if (Task.getValue().equals(name)) {
				return Task;
			} 
			return ProcessInstance;
		}
	}
	
	@Override
	public String getClassName() {
		return "OrganizeByTypes";
	}
	
	@Override
	public Object get(String id, Scriptable start) {
		return Type.typeFromName(id).getValue();
	}
}
