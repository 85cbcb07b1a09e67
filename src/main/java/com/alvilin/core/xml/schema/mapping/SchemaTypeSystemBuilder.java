package com.alvilin.core.xml.schema.mapping;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.schema.mapping.impl.SchemaComplexTypeStructureBuilder;
import com.alvilin.core.xml.schema.mapping.impl.SchemaPropertyImpl;
import com.alvilin.core.xml.schema.mapping.impl.SchemaTypeImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * A helper class to parse and load schema components into a SchemaTypeSystem
 */
public class SchemaTypeSystemBuilder
{
    /**
     * Goes between the owning property's local name and the counter in generated names, for
     * example "Address" + "_LocalType_" + 1 gives "Address_LocalType_1".
     */
    public static final String DEFAULT_LOCAL_DECL_SUFFIX = "_LocalType_";

    // Xerces XML Schema model
    private XSModel xsModel;
    // loaded type system based on the Xerces schema model
    private SchemaTypeSystem typeSystem;
    // cached list of all loaded and instantiated types
    private Map<QName, SchemaTypeImpl> typeMap;
    // cached element declarations, kept apart from type definitions that may share the same name
    private Map<QName, SchemaTypeImpl> elementMap;
    // suffix indicator to use for parsing local type declarations,
    // i.e. "Address_LocalType_1" for an local address declaration within "PurchaseOrder" local element property
    private String localDeclSuffix;
    // a nonce used to uniquely identify local types
    private int localTypeCounter = 0;

    public SchemaTypeSystemBuilder(XSModel model)
    {
        this.localDeclSuffix = DEFAULT_LOCAL_DECL_SUFFIX;
        this.xsModel = model;
        this.typeSystem = new SchemaTypeSystem();
        this.typeMap = new HashMap<QName, SchemaTypeImpl>();
        this.elementMap = new HashMap<QName, SchemaTypeImpl>();
    }

    /**
     * Get the local declaration suffix, default is _LocalType_
     * @return the local declaration suffix
     */
    public String getLocalDeclSuffix()
    {
        return localDeclSuffix;
    }

    /**
     * Set local declaration suffix to separate a name and a local declaration
     * @param localDeclSuffix the new local declaration suffix
     */
    public void setLocalDeclSuffix(String localDeclSuffix)
    {
        this.localDeclSuffix = localDeclSuffix;
    }

    /**
     * Load and parse schema components into the type system
     * @return the loaded Schema type system
     * @throws AlraNoException
     */
    public SchemaTypeSystem buildTypeSystem() throws AlraNoException
    {
        // Each call resolves the model again into the same typeMap and typeSystem; cached global
        // types are reused, but local types get new counter values.
        this.build();
        return getTypeSystem();
    }

    /**
     * Get the pre-parsed or the newly loaded type system
     * @return the loaded type system
     */
    public SchemaTypeSystem getTypeSystem()
    {
        return typeSystem;
    }

    /**
    * Parse this schema for all type declarations
     * @throws AlraNoException
    */
    @SuppressWarnings({"unchecked"})
    private void build() throws AlraNoException
    {
        // types
        XSNamedMap types = xsModel.getComponents(XSConstants.TYPE_DEFINITION);
        // Type definitions are resolved before element declarations. Elements that refer to these
        // types then find them already in typeMap.
        for (int i = 0; i < types.getLength(); i++)
        {
            XSTypeDefinition type = (XSTypeDefinition) types.item(i);
            resolveDecl(type, null);
        }

        // elements
        XSNamedMap elements = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < elements.getLength(); i++)
        {
            XSElementDeclaration decl = (XSElementDeclaration) elements.item(i);
            resolveDecl(decl, null);
        }

        // add all types to the new type system
        for (Iterator<SchemaTypeImpl> it = typeMap.values().iterator(); it.hasNext();)
        {
            SchemaType type = it.next();
            typeSystem.addType(type);
        }
        for (Iterator<SchemaTypeImpl> it = elementMap.values().iterator(); it.hasNext();)
        {
            SchemaType type = it.next();
            typeSystem.addType(type);
        }
    }

    /**
     * Resolve this declaration and add it to the type map
     * @param decl the declaration to resolve
     * @param prefix base name used for naming a local declaration
     * @return the resolved schema type
     * @throws AlraNoException
     */
    private SchemaTypeImpl resolveDecl(XSObject decl, String prefix) throws AlraNoException
    {
        SchemaTypeImpl type = null;
        QName name = null;
        // An element is global only with global scope, and a type definition only when it is
        // named; anything else gets a generated local name.
        boolean isGlobal = (decl instanceof XSElementDeclaration && ((XSElementDeclaration) decl).getScope() == XSConstants.SCOPE_GLOBAL) ||
                (decl instanceof XSTypeDefinition && !((XSTypeDefinition) decl).getAnonymous());
        // element declarations and type definitions are cached separately, as they may share a name
        Map<QName, SchemaTypeImpl> cache = (decl instanceof XSElementDeclaration) ? elementMap : typeMap;

        if (isGlobal)
        {
            // global declaration
            name = new QName(decl.getNamespace(), decl.getName());
            // Only global declarations are cached by name. Local declarations have no stable name,
            // so each one always makes a new SchemaTypeImpl.
            type = cache.get(name);
        }

        // not cached - create a new schema type
        if (type == null)
        {
            type = new SchemaTypeImpl(decl, !isGlobal);
            if (type.isLocal())
            {
                // for local types, create a fake name and qualify it with the type suffix
                String localName = this.generateLocalDeclName(prefix);
                name = new QName(decl.getNamespace(), localName);
                // set name
                type.setName(name);
            }
            // add type to the type map
            cache.put(type.getName(), type);

            // scan the decl for fields
            if (type.isElementDecl())
            {
                XSTypeDefinition xsType = type.getTypeDecl();

                // A named element type is resolved as a global type with no prefix. An anonymous
                // simple type gets no field structure.
                if (!xsType.getAnonymous())
                {
                    // type defined elsewhere
                    // scope of all types is global space
                    SchemaTypeImpl refType = resolveDecl(xsType, null);
                    type.setRefType(refType);
                }
                else if (xsType instanceof XSComplexTypeDefinition)
                {
                    // define the field structure of this anonymous local type
                    resolveComplexTypeStructure(type);
                }
            }
            else
            {
                if (type.isComplexType())
                {
                    // define the field structure of this complex type
                    resolveComplexTypeStructure(type);
                }
            }
        }

        return type;
    }

    /**
     * Find and resolve a structure of the complex type based on the Xerces schema component, and populate the list of
     * element and attribute fields.
     * @param type Instantiated schema constructor for this complex type
     */
    @SuppressWarnings({"unchecked"})
    private void resolveComplexTypeStructure(SchemaTypeImpl type) throws AlraNoException
    {
        // don't parse built-in types, such as anyType or string, etc.
        if (SchemaUtils.isXSDefinedType(type.getTypeDecl()))
            return;

        SchemaComplexTypeStructureBuilder builder = new SchemaComplexTypeStructureBuilder(type.getComponent());
        // build the complex type structure
        builder.buildStructure();

        List<SchemaField> fields = builder.getElementFields();
        // add fields to the schema type
        if (!fields.isEmpty())
        {
            type.setElementFields(fields);

            for (Iterator<SchemaField> it = fields.iterator(); it.hasNext();)
            {
                Object prop = it.next();
                if (prop instanceof SchemaProperty)
                    resolvePropertyType((SchemaPropertyImpl) prop);
            }
        }

        // attributes or wildcard attributes
        fields = builder.getAttributeFields();
        // add attribute fields to the schema type
        if (!fields.isEmpty())
        {
            type.setAttributeFields(fields);

            for (Iterator<SchemaField> it = fields.iterator(); it.hasNext();)
            {
                Object prop = it.next();
                if (prop instanceof SchemaProperty)
                    resolvePropertyType((SchemaPropertyImpl) prop);
            }
        }
    }

    /**
     * Resolve a property's local or global type
     * @param property the property to resolve type for
     * @throws AlraNoException
     */
    private void resolvePropertyType(SchemaPropertyImpl property) throws AlraNoException
    {
        // For an element with an anonymous type, the element itself is resolved so it becomes a
        // local type. Otherwise only its type definition is resolved.
        XSObject decl = property.isElementAnonymousType() ? property.getComponent() : property.getTypeDecl();
        // The property's local name becomes the prefix for a generated local type name.
        SchemaTypeImpl propType = resolveDecl(decl, property.getLocalName());
        property.setType(propType);
    }

    /**
     * Generate a unique local name for a local type
     * @param baseName name the local type name starts with
     * @return the generated local name
     */
    private String generateLocalDeclName(String baseName)
    {
        // The counter is pre-incremented, so the first local name ends in 1. If baseName is null,
        // the name starts with "null".
        return baseName + localDeclSuffix + (++localTypeCounter);
    }
}
