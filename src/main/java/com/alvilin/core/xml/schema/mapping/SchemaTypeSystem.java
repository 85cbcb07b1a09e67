package com.alvilin.core.xml.schema.mapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

/**
 * Represents a collection of types based on the definitions of an XML Schema
 */
public class SchemaTypeSystem
{
    private Map<QName, SchemaType> types;
    // global element declarations, also those whose name is held by a type definition in types
    private Map<QName, SchemaType> elements;

    public SchemaTypeSystem()
    {
        this.types = new HashMap<QName, SchemaType>();
        this.elements = new HashMap<QName, SchemaType>();
    }

    /**
     * Adds a new schema type
     * @param type new schema type to add
     */
    public void addType(SchemaType type)
    {
        if (type.isGlobal() && type.isElementDecl())
            elements.put(type.getName(), type);
        // Keyed by getName(), so adding a second type with an equal QName replaces the first one,
        // except that an element that only refers to the type of its own name leaves that type.
        if (type.getRefType() == null || type.getRefType() != types.get(type.getName()))
            types.put(type.getName(), type);
    }

    /**
     * Get a declared type
     * @param name fully qualified type name
     * @return a type for a given name
     */
    public SchemaType getType(QName name)
    {
        return types.get(name);
    }

	/**
	 * Get all global types in this type system
	 * @return a map of global types by name
	 */
	 public Map<QName, SchemaType> getAllGlobalTypes()
	 {
		 // Both global type definitions and global element declarations pass this filter, because
		 // elements are stored as SchemaType too.
		 Map<QName, SchemaType> items = new HashMap<QName, SchemaType>();
		 for (SchemaType type : types.values())
		 {
			 if (type.isGlobal())
			 	items.put(type.getName(), type);
		 }

		 return items;
	 }

	/**
	 * Get all global type declarations in this type system
	 * @return a map of global type declarations by name
	 */
	public Map<QName, SchemaType> getGlobalTypes()
	{
		Map<QName, SchemaType> items = new HashMap<QName, SchemaType>();
		for (SchemaType type : types.values())
		{
			if (type.isGlobal() && type.isTypeDecl())
				items.put(type.getName(), type);
		}

		return items;
	}

	/**
	 * Get all global elements in this type system
	 * @return a map of elements by name
	 */
	public Map<QName, SchemaType> getGlobalElements()
	{
		 // Read from the elements kept apart, so an element named like a global type is included.
		 return new HashMap<QName, SchemaType>(elements);
	 }

    /**
     * Get the number of schema types defined in this type system
     * @return the number of types
     */
    public int getTypeCount()
    {
        return types.size();
    }

    /**
     * Get a copy of all elements and types defined in this type system
     * @return all elements and types
     */
    public Map<QName, SchemaType> getTypes()
    {
        // Returns a new map, so callers can change the result without changing this type system;
        // the SchemaType values are shared, not copied.
        return new HashMap<QName, SchemaType>(types);
    }

	/**
	 * Is this type referenced by any global element
	 * @param type type to check references for
	 * @return true if this type is referenced by a global element
	 */
	public boolean isReferencedByGlobalElement(SchemaType type)
	{
		// A new checker is made for each call so that its path stack starts empty and is never
		// shared between calls.
		TypeReferentialityChecker checker = new TypeReferentialityChecker();
		return checker.checkReferences(getGlobalElements().values(), type);
	}

    /**
     * Is this type referenced by any global element or type
     * @param type type to check references for
     * @return true if this type is referenced by some globally defined properties or types
     */
    public boolean isReferenced(SchemaType type)
    {
		TypeReferentialityChecker checker = new TypeReferentialityChecker();
	    return checker.checkReferences(getAllGlobalTypes().values(), type);
    }

    /**
     * Does the referrer schema type reference the given type
     * @param referrer type to check
     * @param type type to check references to
     * @return true of type references exist
     */
    public boolean isReferenced(SchemaType referrer, SchemaType type)
    {
		TypeReferentialityChecker checker = new TypeReferentialityChecker();
	    return checker.checkReferences(referrer, type);
    }

    /**
     * Does the schema property reference the given type
     * @param referrer property to check
     * @param type type to check references to
     * @return true of type references exist
     */
    public boolean isReferenced(SchemaProperty referrer, SchemaType type)
    {
		TypeReferentialityChecker checker = new TypeReferentialityChecker();
	    return checker.checkReferences(referrer, type);
    }

	/**
	 * Helper class to check references of a given type
	 */
	private static class TypeReferentialityChecker
	{
		/**
		 * Holds the components on the current search path; a component already on it is skipped,
		 * which ends the search when types refer to each other in a cycle.
		 */
		private Stack<SchemaComponent> pathStack = new Stack<SchemaComponent>();

		public TypeReferentialityChecker()
		{
		}

		/**
		 * Iterate through a list of schema objects to search for the type reference
		 * @param list list of objects to check for a type reference
		 * @param type type to search references to
		 * @return true if type references exist in this list
		 */
		public boolean checkReferences(Collection<? extends SchemaComponent> list, SchemaType type)
		{
			// A component that is both a SchemaType and a SchemaProperty is checked both ways.
			for (SchemaComponent referrer : list)
			{
				if (referrer instanceof SchemaType)
				{
					if (checkReferences((SchemaType) referrer, type))
						return true;
				}
				if (referrer instanceof SchemaProperty)
				{
					if (checkReferences((SchemaProperty) referrer, type))
						return true;
				}
			}

			return false;
		}

		/**
		 * Does the referrer schema type reference the given type
		 * @param referrer type to check
		 * @param type type to check references to
		 * @return true of type references exist
		 */
		public boolean checkReferences(SchemaType referrer, SchemaType type)
		{
			// Returning false on a revisit only cuts off the cycle; any other path can still find
			// the reference.
			if (pathStack.contains(referrer))
				return false;

			try
			{
				pathStack.push(referrer);

				// check if the referenced type is this type
				if (referrer.isElementDecl())
				{
					if (referrer.getRefType() != null)
					{
						if (referrer.getRefType().getName().equals(type.getName()))
							return true;
						if (checkReferences(referrer.getRefType(), type))
							return true;
					}
				}

				// check this type's children
				List<SchemaField> fields = referrer.getElementFields();

				if (fields != null)
				{
					for (SchemaField field : fields)
					{
						if (field instanceof SchemaProperty)
						{
							if (checkReferences((SchemaProperty) field, type))
								return true;
						}
					}
				}

				fields = referrer.getAttributeFields();

				if (fields != null)
				{
					for (SchemaField field : fields)
					{
						if (field instanceof SchemaProperty)
						{
							if (checkReferences((SchemaProperty) field, type))
								return true;
						}
					}
				}

				// not referenced
				return false;
			}
			finally
			{
				// The pop runs on every exit, including an early return true, so the stack always
				// matches the current path.
				pathStack.pop();
			}
		}

		/**
		 * Does the schema property reference the given type
		 * @param referrer property to check
		 * @param type type to check references to
		 * @return true of type references exist
		 */
		public boolean checkReferences(SchemaProperty referrer, SchemaType type)
		{
			if (pathStack.contains(referrer))
				return false;

			try
			{
				pathStack.push(referrer);

				// check this property's type
				if (referrer.getType().getName().equals(type.getName()))
					return true;

				// Direct match failed, so the search goes down into the property's type, following
				// its ref type and its fields.
				return checkReferences(referrer.getType(), type);
			}
			finally
			{
				pathStack.pop();
			}
		}
	}
}
