/*
 * Turns a Xerces XSModel of an XML Schema into TW classes, creating new classes or updating
 * existing ones. importSchema runs initSchema first, which builds the namespace context, the map
 * of components to SCD paths and the schema type system. processSchema then sends each global
 * declaration through processDecl. processDecl uses resolveTWType to find or make a TWTypeEntry
 * keyed by SCD path in twTypeMap, fills complex or simple types, and recurses into fields. Unless
 * in preview mode, storeTWTypes then saves each entry after its dependencies. getResult reports
 * entries, warnings and, with XSCRef enabled, namespace bindings and the path-to-class map; the
 * maps and warning list are never cleared.
 */
package com.alvilin.core.xml.schema.imp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.XMLFieldAnnotation;
import com.alvilin.core.xml.XMLFieldDescriptor;
import com.alvilin.core.xml.XMLTypeAnnotation;
import com.alvilin.core.xml.XMLTypeDescriptor;
import com.alvilin.core.xml.XMLTypeDescriptorContext;
import com.alvilin.core.xml.schema.mapping.SchemaDecl;
import com.alvilin.core.xml.schema.mapping.SchemaField;
import com.alvilin.core.xml.schema.mapping.SchemaProperty;
import com.alvilin.core.xml.schema.mapping.SchemaType;
import com.alvilin.core.xml.schema.mapping.SchemaTypeSystem;
import com.alvilin.core.xml.schema.mapping.SchemaTypeSystemBuilder;
import com.alvilin.core.xml.schema.mapping.SchemaUtils;
import com.alvilin.core.xml.schema.mapping.SchemaWildcardProperty;
import com.alvilin.core.xml.schema.xs.XSAnnotationData;
import com.alvilin.core.xml.schema.xs.XSAnnotationParser;
import com.alvilin.core.xml.schema.xs.XSCRef;
import com.alvilin.core.xml.schema.xs.XSLoader;
import com.alvilin.core.xml.schema.xs.scd.SCD;
import com.alvilin.core.xml.schema.xs.scd.SCDBuilder;
import com.alvilin.core.xml.util.NamespaceContextImpl;
import com.alvilin.core.xml.util.XMLResourceResolver;
import com.alvilin.data.twclass.TWClassDefinitionData;
import com.alvilin.data.twclass.TWClassProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.w3c.dom.Attr;

/**
 * Schema importer implementation.
 */
public class XSImporter
{
    private static final Logger logger = Logger.getLogger(XSImporter.class);

    /**
     * The SOAP-encoding Array base type, its arrayType attribute, and the WSDL arrayType attribute
     * on that attribute's annotation together identify a SOAP-encoded array and the type of its
     * items.
     */
    private static final QName SOAP_ENC_ARRAY = new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array");
    private static final QName SOAP_ENC_ARRAY_TYPE = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
    private static final QName WSDL_ARRAY_TYPE = new QName("http://schemas.xmlsoap.org/wsdl/", "arrayType");

    /**
     * Values of arrayTypeVariety in processProperty; -1 there means the property type is neither
     * kind of array.
     */
    private static final int ARRAY_TYPE_VARIETY_WRAPPER = 1;
    private static final int ARRAY_TYPE_VARIETY_SOAP_ARRAY = 2;

    /**
     * Never null after construction, because a default spec replaces a null argument.
     */
    private XSImportSpec importSpec;
    /**
     * May be null; copied onto every class that is created or updated.
     */
    private String author;

    private XSModel xsModel;
    private XSAnnotationParser annotationParser;

    private SchemaTypeSystem schemaTypeSystem;

    /**
     * Element specs and type specs are kept in separate maps, so an element and a type with the
     * same QName do not overwrite each other; getTypeImportSpec chooses the map by declaration
     * kind.
     */
    private Map<QName, XSTypeImportSpec> elementImportSpecs; // map: typeName -> importSpec
    private Map<QName, XSTypeImportSpec> typeImportSpecs; // map: typeName -> importSpec

    /**
     * Keys are lower-cased class names, so isCollidingTWClassName treats names that differ only in
     * case as taken within one import.
     */
    private Map<String, SchemaDecl> typeMap; // map: twClassName -> schemaDecl // used for unique name generation
    /**
     * Keyed by the SCD path of a global type, or of the declaration for local types. It makes
     * every use of one schema type share one entry, and it lets recursive types find their own
     * entry while it is being processed.
     */
    private Map<String, TWTypeEntry> twTypeMap; // map: xscRef -> typeEntry
    /**
     * Filled by processDecl for each processed declaration when XSCRef is enabled, and copied into
     * the result.
     */
    private Map<String, TWClass> xscRefTypeMap; // map: xscRef -> twClass // used by XSCRef feature

    private List<XSImportWarning> warnings;

    /**
     * Recreated by initSchema and used to look up existing type descriptors by type name, element
     * name, class name and version.
     */
    private XMLTypeDescriptorContext context;
    /**
     * Built in initSchema; SCD paths are written and parsed with its prefixes, and createXSCRef
     * and getResult copy its bindings.
     */
    private NamespaceContextImpl nsCtx; // namespace context
    /**
     * Maps each component accepted by SCDFilter to its SCD path; resolveTWType, processDecl and
     * getPath all read this map.
     */
    private SCDBuilder xscdBuilder; // xscd maps

    public XSImporter(XSModel xsModel, XSImportSpec importSpec)
    {
        // Delegates with a null author, so classes created or updated by this importer get a null
        // author.
        this(xsModel, importSpec, null);
    }

    /**
     * Constructs new importer with given XSModel and import specification.
     * @param xsModel XS model
     * @param importSpec import specification
     * @param author author set on the created classes
     */
    public XSImporter(XSModel xsModel, XSImportSpec importSpec, String author)
    {
        this.xsModel = xsModel;
        // The loop below tests the argument rather than this field, so when the argument is null
        // the default spec adds no per-type specs.
        this.importSpec = (importSpec != null ? importSpec : new XSImportSpec());
        this.author = author;

        elementImportSpecs = new HashMap<QName, XSTypeImportSpec>();
        typeImportSpecs = new HashMap<QName, XSTypeImportSpec>();

        typeMap = new HashMap<String, SchemaDecl>();
        twTypeMap = new HashMap<String, TWTypeEntry>();
        xscRefTypeMap = new HashMap<String, TWClass>();
        warnings = new ArrayList<XSImportWarning>();

        if (importSpec != null && importSpec.getTypeImportSpecs() != null) {
            for (XSTypeImportSpec typeImportSpec : importSpec.getTypeImportSpecs())
            {
                // If two specs share the same XS name and kind, the later one replaces the earlier
                // one in the map.
                if (typeImportSpec.isElement()) {
                        elementImportSpecs.put(typeImportSpec.getXSTypeName(), typeImportSpec);
                } else {
                        typeImportSpecs.put(typeImportSpec.getXSTypeName(), typeImportSpec);
                }
            }
        }

        // The parser reads documentation text for descriptions and the annotation elements that
        // carry SOAP array item types.
        annotationParser = new XSAnnotationParser();
    }

    /**
     * Imports schema. Traverses given XSModel and creates TW classes.
     * @param versioningContext current versioning context
     */
    public XSImportResult importSchema(VersioningContext versioningContext) throws AlraNoException
    {
        // Must run first, because the descriptor context, namespace context, SCD builder and type
        // system are all null until it does.
        initSchema(versioningContext);
        processSchema();
        // In preview mode nothing is saved, but the result still lists every entry and its planned
        // operation. Property class references that are assigned only in storeTWType remain unset.
        if (!importSpec.isPreviewMode()) {
            storeTWTypes();
        }
        return getResult();
    }

    /**
     * Imports an XML Schema from a file
     * @param toImport schema file
     * @param importAuthor author set on the created classes
     * @param context current versioning context
     * @return the import result
     * @throws AlraNoException if something went wrong
     */
    public static XSImportResult importXSDFile(File toImport, String importAuthor, VersioningContext context) throws AlraNoException
    {
        List<XMLInputSource> schemaSources = CollectionsFactory.newArrayList();

        // The file URI serves as the system id of the single input source and as the base of the
        // resolver, so relative includes and imports resolve against the file's location.
        XMLInputSource source = new XMLInputSource(null, toImport.toURI().toString(), null);
        source.setSystemId(toImport.toURI().toString());
        schemaSources.add(source);
        XMLResourceResolver resolver = new XMLResourceResolver(toImport.toURI(), null, null);
        XSLoader xsLoader = new XSLoader();
        xsLoader.setEntityResolver(resolver);
        XSModel xsModel = xsLoader.load(schemaSources);
        XSImportSpec spec = new XSImportSpec();
        // With XSCRef enabled, the result carries namespace bindings and the path-to-class map,
        // and existing classes can be matched by their stored references.
        spec.setXSCRefEnabled(true); // enable XSCRef feature
        spec.setImportContext(context); // import context, provides access to existing model
        XSImporter importer = new XSImporter(xsModel, spec, importAuthor);
        // The same context is used both as the import context for reference lookups and saves, and
        // as the versioning context for descriptor lookups.
        XSImportResult result = importer.importSchema(context);

        // Warnings are only logged; they never stop the import.
        for (XSImportWarning warning : result.getWarnings()) {
            logger.warn(warning.getMessage() + ": " + warning.getLocation());
        }
        return result;
    }

    private void initSchema(VersioningContext versioningContext) throws AlraNoException
    {
        context = new XMLTypeDescriptorContext(versioningContext);
        nsCtx = new NamespaceContextImpl(null);
        // Binds the empty prefix to no namespace, so unprefixed names in SCD paths mean components
        // that have no target namespace.
        nsCtx.bind("", "");

        // initialize namespace context
        Map<String, String> namespaceBindings = importSpec.getNamespaceContext(); // provided bindings
        // Caller-supplied bindings are added before generated ones, so a namespace the caller
        // already prefixed keeps that prefix.
        if (namespaceBindings != null) {
            for (String prefix : namespaceBindings.keySet())
            {
                nsCtx.bind(prefix, namespaceBindings.get(prefix));
            }
        }
        XSNamespaceItemList xsNamespaceItems = xsModel.getNamespaceItems();
        for(int i = 0; i < xsNamespaceItems.getLength(); i++)
        {
            XSNamespaceItem xsNamespaceItem = xsNamespaceItems.item(i);
            String namespaceURI = xsNamespaceItem.getSchemaNamespace();
            // Only namespaces without a prefix get a generated one; schemas with no target
            // namespace return null here and are skipped.
            if (namespaceURI != null && nsCtx.getPrefix(namespaceURI) == null)
            {
                String prefix = nsCtx.generatePrefix();
                nsCtx.bind(prefix, namespaceURI);
            }
        }

        // The SCD map is built only after every namespace has a prefix, because the paths are
        // written with these prefixes.
        xscdBuilder = new SCDBuilder(nsCtx, new SCDFilter());
        xscdBuilder.buildSCDMap(xsModel);

        SchemaTypeSystemBuilder builder = new SchemaTypeSystemBuilder(xsModel);
        schemaTypeSystem = builder.buildTypeSystem();
    }

    private XSImportResult getResult()
    {
        XSImportResult importResult = new XSImportResult();

        // The list follows HashMap iteration order, so type results come in no particular order.
        List<XSTypeImportResult> typeImportResults = new ArrayList<XSTypeImportResult>(twTypeMap.size());
        for (String xscRef : twTypeMap.keySet())
        {
            TWTypeEntry entry = twTypeMap.get(xscRef);
            XSTypeImportResult typeImportResult = getTypeImportResult(entry);
            typeImportResults.add(typeImportResult);
        }
        importResult.setTypeImportResults(typeImportResults);

        // Copies the list so that later warnings do not change the returned result.
        List<XSImportWarning> importWarnings = new ArrayList<XSImportWarning>(warnings);
        importResult.setWarnings(importWarnings);

        // Namespace bindings and the reference map are set only with XSCRef enabled; otherwise
        // they are left unset on the result.
        if (importSpec.isXSCRefEnabled()) {
            Map<String, String> namespaceBindings = new HashMap<String, String>();
            for (String nsPrefix : nsCtx.getBoundPrefixes())
            {
                String nsURI = nsCtx.getNamespaceURI(nsPrefix);
                namespaceBindings.put(nsPrefix, nsURI);
            }
            importResult.setNamespaceContext(namespaceBindings);

            Map<String, TWClass> resultXSCRefTypeMap = new HashMap<String, TWClass>(xscRefTypeMap.size());
            resultXSCRefTypeMap.putAll(xscRefTypeMap);
            importResult.setXSCRefTypeMap(resultXSCRefTypeMap);
        }

        return importResult;
    }

    private XSTypeImportResult getTypeImportResult(TWTypeEntry entry)
    {
        XSTypeImportResult result = new XSTypeImportResult();
        result.setXSTypeName(entry.getXSType());
        result.setTWClass(entry.getTWClass());
        if (entry.getResolution() == Resolution.CREATE) {
            result.setOperation(XSTypeImportOperation.CREATE);
        } else if (entry.getResolution() == Resolution.UPDATE) {
            result.setOperation(XSTypeImportOperation.UPDATE);
        } else if (entry.getResolution() == Resolution.EXCLUDE) {
            result.setOperation(XSTypeImportOperation.EXCLUDE);
        } else if (entry.getResolution() == Resolution.PROVIDED) {
            result.setOperation(XSTypeImportOperation.EXCLUDE);
        }
        if (importSpec.isXSCRefEnabled()) {
            result.setXSCRef(entry.getXSCRef());
        }
        return result;
    }


    private void processSchema() throws AlraNoException
    {
        // Every type in the system is offered here, but processGlobalDecl drops local ones; local
        // declarations are reached only through the fields of their owners.
        for (SchemaType type : schemaTypeSystem.getTypes().values())
        {
            processGlobalDecl(type);
        }
    }

    private void storeTWTypes() throws AlraNoException
    {

        // The order of entries does not matter: storeTWType saves dependencies first, and its
        // COMPLETED check keeps an entry from being saved twice.
        for (TWTypeEntry entry : this.twTypeMap.values())
        {
            storeTWType(entry);
        }
    }

    private void storeTWType(TWTypeEntry twTypeEntry) throws AlraNoException
    {
        if (twTypeEntry.getResolution() == Resolution.PROVIDED || twTypeEntry.getResolution() == Resolution.EXCLUDE) {
            return;
        }

        if (twTypeEntry.getSaveState() == ProcessingState.COMPLETED) {
            return;
        }

        // PENDING means this entry is already higher up the current recursion. Example: A has a
        // property of type B and B has one of type A. store(A) marks A pending and calls store(B);
        // store(B) calls store(A), which saves A without properties. B then sets its property
        // reference to A's class and is fully saved. Back in A, its reference to B is set and A is
        // saved again with properties.
        if (twTypeEntry.getSaveState() == ProcessingState.PENDING) { // cyclic reference: break cyclic loop by saving TW class without properties
            saveTWType(twTypeEntry, false);
            return;
        }

        // Marked before recursing into dependencies so that cycles are detected by the check
        // above.
        twTypeEntry.setSaveState(ProcessingState.PENDING);

        // store dependent classes first
        TWClassDefinitionData twClassDef = twTypeEntry.getTWClass().getDefinition();
        // Only complex types have properties whose value types must be saved first.
        if (twTypeEntry.getTWClass().isComplexType()) {
            List<TWClassProperty> twPropertyList = twClassDef.getProperties();
            for (TWClassProperty twProperty : twPropertyList)
            {
                TWTypePropertyEntry twPropertyEntry = twTypeEntry.getTWTypePropertyEntry(twProperty);
                if (twPropertyEntry == null) { // property not produced by this import, left as it is
                    continue;
                }
                TWTypeEntry twPropertyTypeEntry = twPropertyEntry.getTWTypeEntry();
                // The value type is stored before the class reference is built from its class id.
                storeTWType(twPropertyTypeEntry);

                // set the class reference of properties that have none yet
                if (twPropertyEntry.getTWClassProperty().getClassRef() == null) {
                    ID<POType.TWClass> classId = twPropertyTypeEntry.getTWClass().getClassId();
                    // Looks for an existing reference to the class in the import context. If none
                    // is found, a local reference to the class id is used.
                    Reference<POType.TWClass> classRef = ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), classId);
                    if (classRef == null) { // reference not found, so new class should be used
                        classRef = Reference.getLocalReference(classId);
                    }
                    twPropertyEntry.getTWClassProperty().setClassRef(classRef);
                }
            }
        }

        // A shell save during a cycle leaves the state PENDING, so this full save still runs after
        // the dependencies are done.
        if (twTypeEntry.getSaveState() != ProcessingState.COMPLETED) {
            saveTWType(twTypeEntry, true);
        }
    }

    private void saveTWType(TWTypeEntry twTypeEntry, boolean savePropertyList) throws AlraNoException
    {
        TWClassDefinitionData twClassDef = twTypeEntry.getTWClass().getDefinition();
        // Removes the property list for the shell save, then puts it back and keeps the state
        // PENDING so a later full save follows. If the save throws, the definition is left with no
        // property list.
        if (twClassDef.getProperties() != null && !savePropertyList) {
            List twPropertyList = twClassDef.getProperties();
            twClassDef.setProperties(null);
            TWClassFactory.getInstance().save(importSpec.getImportContext(), twTypeEntry.getTWClass());
            twClassDef.setProperties(twPropertyList);
            twTypeEntry.setSaveState(ProcessingState.PENDING);
        } else {
            // Also reached with savePropertyList false when the definition has no property list,
            // which makes the entry COMPLETED at once.
            TWClassFactory.getInstance().save(importSpec.getImportContext(), twTypeEntry.getTWClass());
            twTypeEntry.setSaveState(ProcessingState.COMPLETED);
        }
    }

    private void processGlobalDecl(SchemaDecl decl) throws AlraNoException
    {
        // Local declarations are handled when their owning type's fields are processed.
        if (!decl.isGlobal()) {
            return;
        }

        if (importSpec.isExcludedNamespace(decl.getTargetNamespace())) {
            return;
        }

        // Built-in XS types and abstract types never get a class of their own.
        if (decl.isTypeDecl() && (SchemaUtils.isXSDefinedType(decl.getTypeDecl()) || decl.isAbstract()))
        {
                    return;
        }

        // apply filters
        SchemaType type = null;
        // processSchema, the only caller, passes SchemaType values, so this cast always applies.
        if (decl instanceof SchemaType)
        {
            type = (SchemaType)decl;
        }
        // A declaration that refers to a global declaration is replaced by that target.
        if (type.getRefType() != null) {
            type = type.getRefType();
        }

        // An array wrapper or SOAP array gets its own class only if a global element refers to it.
        // Otherwise processProperty folds it into the property that uses it, which becomes an
        // array property.
        if (isArrayWrapper(type) || isSOAPArray(type)) {
            // resolve array wrappers referenced by global elements, skip array wrappers of inlined arrays
            if (!schemaTypeSystem.isReferencedByGlobalElement(type)) {
                return;
            }
        }

        XSTypeExclusionRule exclusionRule = getTypeExclusionRule(decl);
        // Only a COMPLETE rule stops processing here; other rules do not affect this method.
        if (exclusionRule != null && exclusionRule == XSTypeExclusionRule.COMPLETE) {
            return;
        }

        // The type is passed, not the original decl, so a reference is processed as its target.
        processDecl(type);
    }

    private TWTypeEntry processDecl(SchemaDecl decl) throws AlraNoException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Processing type: " + getPath(decl.getComponent()));
        }

        SchemaType type = null;
        // For a property, the class comes from the property's type. The declaration itself is
        // still passed on, so names and annotations of anonymous types come from the element.
        if (decl instanceof SchemaProperty)
        {
            type = ((SchemaProperty)decl).getType();
        } else if (decl instanceof SchemaType)
        {
            type = (SchemaType)decl;
        }
        if (type.getRefType() != null) {
            type = type.getRefType();
        }

        // A cached entry that is PENDING or COMPLETED needs no more work. This ends the recursion
        // when a type refers to itself directly or indirectly.
        TWTypeEntry twTypeEntry = resolveTWType(decl);
        if (twTypeEntry.isResolvingRequired())
        {
            if (type.isComplexType())
            {
                // The declaration, not the resolved type, is passed so that naming and annotation
                // can use element names.
                twTypeEntry = processComplexType(decl);
            } else if (type.isSimpleType())
            {
                twTypeEntry = processSimpleType(decl);
            } else
            {
                throw new XSImportException("Unhandled type element: " + getPath(type.getComponent()));
            }
            twTypeEntry.setResolveState(ProcessingState.COMPLETED);
        }
        if (importSpec.isXSCRefEnabled()) {
            // Records the class under the declaration's own path, so local elements and global
            // types both appear in the reference map. The assert runs only when assertions are
            // enabled.
            String xscd = xscdBuilder.getSCDMap().get(decl.getComponent());
            assert (xscd != null) : "XSCD is not null";
            xscRefTypeMap.put(xscd, twTypeEntry.getTWClass());
        }
        return twTypeEntry;
    }

    private TWTypeEntry processComplexType(SchemaDecl decl) throws AlraNoException
    {
        // Returns the same cached entry that processDecl saw when the type has an SCD path.
        TWTypeEntry twTypeEntry = resolveTWType(decl);

        SchemaType type = null;
        if (decl instanceof SchemaProperty) {
            type = ((SchemaProperty)decl).getType();
        } else if (decl instanceof SchemaType) {
            type = ((SchemaType)decl);
        }
        if (type.getRefType() != null) {
            type = type.getRefType();
        }

        // Marked before its fields are processed, so fields that refer back to this type get the
        // entry without recursing again.
        twTypeEntry.setResolveState(ProcessingState.PENDING);

        if (twTypeEntry.getResolution() == Resolution.CREATE) {
            // createTWType looks up the entry again and attaches a newly built class to it.
            twTypeEntry = createTWType(decl);
        }
        // Forced to complex even when an existing class is updated.
        twTypeEntry.getTWClass().setType(TWClass.COMPLEX_TYPE);
        updateTWClass(twTypeEntry.getTWClass(), decl.getComponent());
        TWClassDefinitionData def = twTypeEntry.getTWClassDef();

        // Every complex class gets a rewritten type annotation, including wrappers.
        XMLTypeAnnotation typeAnnotation = updateTypeAnnotation(twTypeEntry, decl);

        boolean isWrapper = false;
        // A type with mixed content, or with a single wildcard element field, becomes a wrapper
        // unless the spec ignores mixed content. A mixed type is marked MIXED even if its one
        // field is a wildcard; a non-mixed type with only xs:any is marked ANY.
        if (!importSpec.isMixedContentIgnored() && isAnyWrapper(type))
        {
            int contentTypeVariety = getContentTypeVariety(type.getTypeDecl());
            int specialTypeVariety = (contentTypeVariety == XMLTypeAnnotation.CONTENT_TYPE_VARIETY_MIXED.intValue() ? XMLTypeAnnotation.SPECIAL_TYPE_MIXED : XMLTypeAnnotation.SPECIAL_TYPE_ANY);
            typeAnnotation.setSpecialType(specialTypeVariety);

            isWrapper = true;
        }

        if (!isWrapper) {
            XMLTypeDescriptor typeDescriptor;
            // For an existing class, the descriptor found by version maps schema nodes to existing
            // properties, so fields update those properties instead of adding new ones.
            if (twTypeEntry.getTWClass().getClassId() != null) {
                typeDescriptor = context.findTypeDescriptorByVersion(twTypeEntry.getTWClass().getVersionId());
            } else {
                typeDescriptor = new XMLTypeDescriptor(twTypeEntry.getTWClass());
            }

            if (type.getAttributeFieldCount() != 0)
            {
                for (SchemaField field : type.getAttributeFields())
                {
                    // Attribute fields pass order -1, but processProperty stores a null order for
                    // attributes anyway.
                    processField(twTypeEntry, field, typeDescriptor, -1);
                }
            }
            if (type.getElementFieldCount() != 0) {
                // Element fields are numbered from 1 in schema order; the number is stored as the
                // annotation order.
                int propIndex = 1;
                for (SchemaField field : type.getElementFields())
                {
                    processField(twTypeEntry, field, typeDescriptor, propIndex);
                    propIndex++;
                }
            }
        } else {
            twTypeEntry.getTWClass().setDescription("This variable type maps to a mixed content/any complex type. Do not modify.");

            TWClassProperty property;

            // A wrapper has a single value property typed XMLElement; an existing value property
            // is reused.
            property = def.getPropertyByName("value");
            if (property == null) {
                property = def.addProperty("value");
            }
            TWClass twClass = context.findTypeDescriptorByClassName("XMLElement").getTWClass();
            property.setClassRef(ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), twClass.getId()));

            TWTypePropertyEntry twPropertyEntry = new TWTypePropertyEntry();
            twPropertyEntry.setTWClassProperty(property);
            TWTypeEntry twPropertyTypeEntry = new TWTypeEntry();
            twPropertyTypeEntry.setTWClass(twClass);
            twPropertyTypeEntry.setXSType(decl.getName());
            // PROVIDED keeps storeTWType from saving XMLElement, and the class reference already
            // set here is not replaced there.
            twPropertyTypeEntry.setResolution(Resolution.PROVIDED);
            twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);
            twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);
        }

        return twTypeEntry;
    }

    private TWTypeEntry processSimpleType(SchemaDecl decl) throws AlraNoException
    {
        TWTypeEntry twTypeEntry = resolveTWType(decl);

        SchemaType type = null;
        if (decl instanceof SchemaProperty)
        {
            type = ((SchemaProperty)decl).getType();
        } else if (decl instanceof SchemaType)
        {
            type = ((SchemaType)decl);
        }
        if (type.getRefType() != null) {
            type = type.getRefType();
        }

        // Marked pending before its class is built, as for complex types.
        twTypeEntry.setResolveState(ProcessingState.PENDING);

        if (twTypeEntry.getResolution() == Resolution.CREATE) {
            twTypeEntry = createTWType(decl);
        }

        // Overrides the complex type that createTWClass sets by default.
        twTypeEntry.getTWClass().setType(TWClass.SIMPLE_TYPE);

        TWClassDefinitionData twClassDef = twTypeEntry.getTWClassDef();
        XSTypeDefinition xsProtoType = SchemaUtils.getProtoType(type.getTypeDecl()); // proto type is a most derived built-in type in the inheritance chain
        if (xsProtoType != null)
        {
            QName xsProtoTypeName = new QName(xsProtoType.getNamespace(), xsProtoType.getName());

            // The new class takes the validator type of the class registered for its built-in
            // ancestor. For example, a restriction of a restriction of xs:int validates like the
            // class for xs:int.
            XMLTypeDescriptor typeDesc = context.findTypeDescriptorByType(xsProtoTypeName);
            TWClass twProtoClass = typeDesc.getTWClass();
            TWClassDefinitionData twProtoClassDef = twProtoClass.getDefinition();
            twClassDef.getValidator().getConfigData().setType(twProtoClassDef.getValidator().getConfigData().getType());

            updateTWClass(twTypeEntry.getTWClass(), decl.getComponent());
            XMLTypeAnnotation typeAnnotation = updateTypeAnnotation(twTypeEntry, decl);
            // Only local names are kept for the base and proto types; their namespaces are not
            // stored.
            typeAnnotation.setBaseTypeName(type.getBaseTypeName().getLocalPart());
            typeAnnotation.setProtoTypeName(xsProtoTypeName.getLocalPart());
        } else
        {
            // A simple type with no built-in ancestor stops the whole import.
            throw new AlraNoException("Unhandled simple type: " + decl.getTypeDecl().getName());
        }
        return twTypeEntry;
    }

    private TWTypePropertyEntry processField(TWTypeEntry twTypeEntry, SchemaField field, XMLTypeDescriptor typeDescriptor, int order) throws AlraNoException
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Processing field: " + getPath(field.getComponent()));
        }
        TWTypePropertyEntry twPropertyEntry = null;
        // Any other kind of field gives null; the callers shown ignore the returned entry.
        if (field instanceof SchemaProperty)
        {
            twPropertyEntry = processProperty(twTypeEntry, (SchemaProperty)field, typeDescriptor, order);
        } else if (field instanceof SchemaWildcardProperty) {
            twPropertyEntry = processWildcardProperty(twTypeEntry, (SchemaWildcardProperty)field, typeDescriptor, order);
        }
        return twPropertyEntry;
    }


    private TWTypePropertyEntry processProperty(TWTypeEntry twTypeEntry, SchemaProperty property, XMLTypeDescriptor typeDescriptor, int order) throws AlraNoException
    {
        SchemaType type = property.getType();
        if (type == null) {
            // A property without a resolvable type stops the whole import.
            throw new XSImportException("Schema type not found for property: " + getPath(property.getComponent()));
        }

        TWClassDefinitionData twClassDef = twTypeEntry.getTWClassDef();

        TWTypePropertyEntry twPropertyEntry = new TWTypePropertyEntry();

        TWClassProperty twProperty = null;
        // The descriptor maps an existing node name and kind to a property, so a re-import updates
        // that property even if its TW name differs from the node name.
        if (typeDescriptor != null)
        {
            XMLFieldDescriptor fieldDescriptor;
            if (property.isElementDecl())
            {
                fieldDescriptor = typeDescriptor.getFieldDescriptorByElementName(property.getLocalName());
            } else
            {
                fieldDescriptor = typeDescriptor.getFieldDescriptorByAttributeName(property.getLocalName());
            }
            if (fieldDescriptor != null)
            {
                twProperty = fieldDescriptor.getProperty();
            }
        }
        String normalizedName = normalizeName(property.getLocalName(), property.getComponent());
        String propertyName = normalizedName;
        if (twProperty == null)
        {
            // Tries name, name1, name2 and so on. It takes the first property that maps the same
            // node with a compatible kind, or the first free name.
            propertyName = findMatchingPropertyName(twClassDef, normalizedName, property.isElementDecl());
            twProperty = twClassDef.getPropertyByName(propertyName);
        }
        if (twProperty == null)
        {
            // create new property
            propertyName = createTWClassPropertyName(propertyName, property, twClassDef);
            // Reached only when the chosen name is free, so createTWClassPropertyName normally
            // returns it unchanged.
            twProperty = twClassDef.addProperty(propertyName);
        }

        twPropertyEntry.setTWClassProperty(twProperty);
        // Entries are keyed by property, so storeTWType can find the value type of each property.
        twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);

        XMLFieldAnnotation fieldAnnotation = XMLFieldAnnotation.getXMLFieldAnnotation(twProperty, true);
        // The node name, node kind and compositor are rewritten on every import, even for reused
        // properties.
        fieldAnnotation.setExclude(Boolean.FALSE);
        fieldAnnotation.setName(property.getLocalName());
        fieldAnnotation.setNodeType(property.isElementDecl() ? XMLFieldAnnotation.NODE_TYPE_ELEMENT : XMLFieldAnnotation.NODE_TYPE_ATTRIBUTE);
        fieldAnnotation.setParentModelGroupCompositor(property.getParentModelGroupCompositor());

        TWTypeEntry twPropertyTypeEntry = null;

        boolean isWrapper = false;
        boolean isArrayType = false;
        int arrayTypeVariety = -1;

        // Only types that are not wrappers are checked for arrays, so a mixed type is never
        // treated as an array.
        if (!importSpec.isMixedContentIgnored() && isAnyWrapper(type))
        {
            isWrapper = true;
        }

        if (!isWrapper) {
            if (isSOAPArray(type))
            {
                isArrayType = true;
                arrayTypeVariety = ARRAY_TYPE_VARIETY_SOAP_ARRAY;
            } else if (isArrayWrapper(type))
            {
                isArrayType = true;
                arrayTypeVariety = ARRAY_TYPE_VARIETY_WRAPPER;
            }
        }

        // An element typed xs:schema is held as an XMLElement and is not mapped into classes.
        if (isForeignType(property)) {
            TWClass twClass = context.findTypeDescriptorByClassName("XMLElement").getTWClass();
            twProperty.setClassRef(ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), twClass.getId()));
            twPropertyEntry.setTWClassProperty(twProperty);
            twPropertyTypeEntry = new TWTypeEntry();
            twPropertyTypeEntry.setTWClass(twClass);
            twPropertyTypeEntry.setXSType(property.getName());
            twPropertyTypeEntry.setResolution(Resolution.PROVIDED);
            twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);
            twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);
        } else if (isArrayType)
        {
            // Example: a type with one element field item and maxOccurs unbounded. The property's
            // value type becomes item's class, arrayItemName is item, and wrapArray is set true
            // further down.
            if (arrayTypeVariety == ARRAY_TYPE_VARIETY_WRAPPER)
            {
                SchemaField arrayItemField = getArrayItem(type);
                if (arrayItemField instanceof SchemaProperty) {
                    SchemaProperty arrayItem = (SchemaProperty)arrayItemField;
                    twPropertyTypeEntry = processDecl(arrayItem);
                    fieldAnnotation.setArrayItemName(arrayItem.getName().getLocalPart()); // element arrayItem field
                } else if (arrayItemField instanceof SchemaWildcardProperty) {
                    SchemaWildcardProperty arrayItem = (SchemaWildcardProperty)arrayItemField;
                    TWClass twClass = context.findTypeDescriptorByClassName("XMLElement").getTWClass(); // any
                    twProperty.setClassRef(ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), twClass.getId()));
                    twPropertyEntry.setTWClassProperty(twProperty);
                    twPropertyTypeEntry = new TWTypeEntry();
                    twPropertyTypeEntry.setTWClass(twClass);
                    twPropertyTypeEntry.setXSType(property.getName());
                    twPropertyTypeEntry.setResolution(Resolution.PROVIDED);
                    twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);
                    twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);

                    fieldAnnotation.setArrayItemWildcard(Boolean.TRUE);
                    fieldAnnotation.setArrayItemName(null); // any array item field
                }
                // A named wrapper type keeps its name so it can be reproduced; an anonymous
                // wrapper is flagged as anonymous.
                if (type.isGlobal()) {
                    fieldAnnotation.setArrayTypeAnonymous(Boolean.FALSE);
                    fieldAnnotation.setArrayTypeName(type.getLocalName());
                } else {
                    fieldAnnotation.setArrayTypeAnonymous(Boolean.TRUE);
                    fieldAnnotation.setArrayTypeName(null);
                }
            } else if (arrayTypeVariety == ARRAY_TYPE_VARIETY_SOAP_ARRAY) {
                // The item type comes from the WSDL arrayType annotation, for example tns:Item[]
                // gives Item in the namespace of tns.
                QName arrayItemTypeName = getSOAPArrayItemType(type);
                SchemaType arrayItemType = schemaTypeSystem.getType(arrayItemTypeName);

                twPropertyTypeEntry = processDecl(arrayItemType);

                TWClass twClass = twPropertyTypeEntry.getTWClass(); // resolve element's actual type
                // Set here because a SOAP array's item class is not reached through this
                // property's own declaration.
                twProperty.setClassRef(ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), twClass.getId()));
                twPropertyEntry.setTWClassProperty(twProperty);
                twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);
                twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);

                fieldAnnotation.setArrayItemWildcard(Boolean.TRUE);
                fieldAnnotation.setArrayItemName(null);
            }
        } else {
            // The property itself is passed so that an anonymous type takes its class name from
            // the element.
            twPropertyTypeEntry = processDecl(property);
        }

        if (twPropertyTypeEntry == null) {
            throw new XSImportException("Unable to find class for type reference: " + type);
        }

        twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);

        fieldAnnotation.setTypeNamespace(type.getTargetNamespace());
        // Anonymous types record only their namespace, not a type name.
        if (!type.getTypeDecl().getAnonymous())
        {
            fieldAnnotation.setTypeName(type.getLocalName());
        }

        boolean isArray = false;
        if (property.isElementDecl())
        { // element properties storage
            int minOccurs = property.getMinOccurs();
            int maxOccurs = property.getMaxOccurs();
            // Example: minOccurs 0 with maxOccurs -1 makes an array with min 0 and max
            // Integer.MAX_VALUE. A minOccurs of -1 is stored as 1.
            if (maxOccurs == -1 || maxOccurs > 1) // -1 means unbounded
            {
                isArray = true;
            }
            fieldAnnotation.setMinOccurs(minOccurs != -1 ? Integer.valueOf(minOccurs) : 1);
            fieldAnnotation.setMaxOccurs(maxOccurs != -1 ? Integer.valueOf(maxOccurs) : Integer.MAX_VALUE);
            fieldAnnotation.setNillable(property.isNillable());
            fieldAnnotation.setOrder(order);
        } else { // attribute properties storage
                // Attributes carry no occurrence, nillable or order data, so these values are
                // cleared.
                fieldAnnotation.setMinOccurs(null);
            fieldAnnotation.setMaxOccurs(null);
            fieldAnnotation.setNillable(null);
            fieldAnnotation.setOrder(null);
        }

        // wrapArray is true for wrapper and SOAP arrays, false for an element that repeats
        // directly, and null for non-arrays.
        if (isArray || isArrayType)
        {
            twProperty.setArrayProperty(true);
            fieldAnnotation.setWrapArray(isArrayType);
        } else {
            fieldAnnotation.setWrapArray(null);
        }

        // The description is empty when the declaration has no documentation.
        twProperty.setDescription(getDocumentation(property.getComponent()));
        return twPropertyEntry;
    }

    private TWTypePropertyEntry processWildcardProperty(TWTypeEntry twTypeEntry, SchemaWildcardProperty property, XMLTypeDescriptor typeDescriptor, int order) throws AlraNoException
    {

        // Attribute wildcards get only a warning and produce no property.
        if (property.isAttributeWildcard()) {
            addWarning("Mapping of attribute wildcard is not supported.", property.getWildcardDecl());
            return null;
        }

        XSWildcard xsWildcard = property.getWildcardDecl();

        TWClassDefinitionData twClassDef = twTypeEntry.getTWClass().getDefinition();
        TWTypePropertyEntry twPropertyEntry = new TWTypePropertyEntry();

        TWClassProperty twProperty = null;

        // Wildcard properties are named from the fixed base any, since a wildcard has no node
        // name.
        String baseName = "any";

        String normalizedName = normalizeName(baseName, property.getComponent());
        String propertyName = normalizedName;
        if (twProperty == null)
        {
            propertyName = findMatchingPropertyName(twClassDef, normalizedName, property.isElementWildcard());
            twProperty = twClassDef.getPropertyByName(propertyName);
        }
        if (twProperty == null)
        {
            // create new property
            propertyName = createTWClassPropertyName(propertyName, property, twClassDef);
            twProperty = twClassDef.addProperty(propertyName);
        }

        twPropertyEntry.setTWClassProperty(twProperty);
        twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);

        XMLFieldAnnotation fieldAnnotation = XMLFieldAnnotation.getXMLFieldAnnotation(twProperty, true);
        fieldAnnotation.setExclude(Boolean.FALSE);
        fieldAnnotation.setName(null);
        fieldAnnotation.setNodeType(property.isElementWildcard() ? XMLFieldAnnotation.NODE_TYPE_ELEMENT : XMLFieldAnnotation.NODE_TYPE_ATTRIBUTE);
        fieldAnnotation.setWildcard(Boolean.TRUE);
        // Maps the namespace constraint kind; any other kind leaves the variety unchanged.
        if (xsWildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_ANY) {
            fieldAnnotation.setWildcardVariety(XMLFieldAnnotation.WILDCARD_VARIETY_ANY);
        } else if (xsWildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_NOT) {
            fieldAnnotation.setWildcardVariety(XMLFieldAnnotation.WILDCARD_VARIETY_NOT);
        } else if (xsWildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_LIST) {
            fieldAnnotation.setWildcardVariety(XMLFieldAnnotation.WILDCARD_VARIETY_ENUM);
        }
        if (xsWildcard.getProcessContents() == XSWildcard.PC_SKIP) {
            fieldAnnotation.setWildcardMode(XMLFieldAnnotation.WILDCARD_MODE_SKIP);
        } else if (xsWildcard.getProcessContents() == XSWildcard.PC_LAX) {
            fieldAnnotation.setWildcardMode(XMLFieldAnnotation.WILDCARD_MODE_LAX);
        } else if (xsWildcard.getProcessContents() == XSWildcard.PC_STRICT) {
            fieldAnnotation.setWildcardMode(XMLFieldAnnotation.WILDCARD_MODE_STRICT);
        }
        // A list constraint is stored as its URIs joined by single spaces, for example two URIs
        // become "u1 u2". An empty list stores nothing.
        if (xsWildcard.getConstraintType() == XSWildcard.NSCONSTRAINT_LIST) {
            StringList nsURIs = xsWildcard.getNsConstraintList();
            if (nsURIs.getLength() != 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < nsURIs.getLength(); i++)
                {
                    String nsURI = nsURIs.item(i);
                    if (sb.length() != 0) {
                        sb.append(' ');
                    }
                    sb.append(nsURI);
                }
                fieldAnnotation.setWildcardNamespace(sb.toString());
            }
        }
        fieldAnnotation.setParentModelGroupCompositor(property.getParentModelGroupCompositor());

        TWClass twClass;
        // Element wildcards hold XMLElement values; anything else holds String values.
        if (property.isElementWildcard()) {
            twClass = context.findTypeDescriptorByClassName("XMLElement").getTWClass(); // xs:any
        } else {
            twClass = context.findTypeDescriptorByClassName("String").getTWClass(); // xs:anyAttribute
        }
        twProperty.setClassRef(ReferenceHelper.breadthFirstIdSearch(importSpec.getImportContext(), twClass.getId()));
        twPropertyEntry.setTWClassProperty(twProperty);
        TWTypeEntry twPropertyTypeEntry = new TWTypeEntry();
        twPropertyTypeEntry.setTWClass(twClass);
        twPropertyTypeEntry.setXSType(null);
        twPropertyTypeEntry.setResolution(Resolution.PROVIDED);
        twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);
        twTypeEntry.addTWTypePropertyEntry(twPropertyEntry);

        twPropertyEntry.setTWTypeEntry(twPropertyTypeEntry);

        fieldAnnotation.setTypeNamespace(null);
        fieldAnnotation.setTypeName(null);

        boolean isArray = false;
        if (property.isElementWildcard())
        { // element properties storage
            int minOccurs = property.getMinOccurs();
            int maxOccurs = property.getMaxOccurs();
            // Uses the same occurrence rules as element properties: -1 means unbounded and
            // maxOccurs above 1 means array.
            if (maxOccurs == -1 || maxOccurs > 1) // -1 means unbounded
            {
                isArray = true;
            }
            fieldAnnotation.setMinOccurs(minOccurs != -1 ? Integer.valueOf(minOccurs) : 1);
            fieldAnnotation.setMaxOccurs(maxOccurs != -1 ? Integer.valueOf(maxOccurs) : Integer.MAX_VALUE);
            fieldAnnotation.setNillable(property.isNillable());
            fieldAnnotation.setOrder(order);
        } else { // attribute properties storage
                fieldAnnotation.setMinOccurs(null);
            fieldAnnotation.setMaxOccurs(null);
            fieldAnnotation.setNillable(null);
            fieldAnnotation.setOrder(null);
        }

        if (isArray)
        {
            twProperty.setArrayProperty(true);
        }
        // Wildcard arrays are never wrapped.
        fieldAnnotation.setWrapArray(null);

        twProperty.setDescription(getDocumentation(property.getComponent()));
        return twPropertyEntry;
    }

    private boolean isForeignType(SchemaProperty decl)
    {
        SchemaType type = decl.getType();
        String localName = type.getLocalName();
        String namespace = type.getTargetNamespace();
        // True only for a property whose type is xs:schema itself, in the XML Schema namespace.
        if (namespace != null && namespace.equals(XMLConstants.W3C_XML_SCHEMA_NS_URI) //
                && localName != null && localName.equals("schema")) {
            return true;
        } else {
            return false;
        }
    }

    private String createTWClassPropertyName(String baseName, SchemaField field, TWClassDefinitionData def) throws AlraNoException
    {
        String normalizedName = normalizeName(baseName, field.getComponent());
        String uniqueName = normalizedName;

        // Digits are appended with no separator until the name is free: if name is taken, name1 is
        // tried, then name2, and so on.
        if (isCollidingTWClassPropertyName(def, normalizedName))
        {
            int i = 1;
            do
            {
                uniqueName = normalizedName + (i++);
            } while (isCollidingTWClassPropertyName(def, uniqueName));
        }
        // A renamed property produces a warning located at the field.
        if (!uniqueName.equals(normalizedName))
        {
            addWarning("Property with name '" + normalizedName + "' already exists. " + "Name conflict was resolved by adding of suffix - '" + uniqueName + "'", field.getComponent());
        }
        return uniqueName;
    }

    /**
     * Creates or retrieves already created TW type for specified schema declaration and type.
     */
    private TWTypeEntry resolveTWType(SchemaDecl decl) throws AlraNoException
    {
        SchemaType type = null;
        if (decl instanceof SchemaType)
        {
            type = ((SchemaType)decl);
        } else if (decl instanceof SchemaProperty) {
            type = ((SchemaProperty)decl).getType();

        }
        if (type.getRefType() != null)
        {
            type = type.getRefType(); // element declaration in complex type mapped to global declaration reference
        }

        // retrieve XSCD for schema decl
        String xscd = xscdBuilder.getSCDMap().get(decl.getComponent());
        String typeXscd = xscd;
        // Global types are keyed by their own path, so two elements both typed tns:Address share
        // one entry and one class.
        if (type.isGlobal()) {
            typeXscd = xscdBuilder.getSCDMap().get(type.getComponent());
        }

        // check for type entry by XSCD
        TWTypeEntry entry = twTypeMap.get(typeXscd);
        if (entry != null)
        {
            return entry;
        }

        XMLTypeDescriptor typeDesc = null;
        // Element declarations are matched by type name when the type is global, or by element
        // name when only the element is global. Attribute and type declarations are matched only
        // through a global type name.
        if (decl.isElementDecl())
        {
            if (type.isGlobal())
            {
                typeDesc = context.findTypeDescriptorByType(type.getName());
            } else if (decl.isGlobal())
            {
                typeDesc = context.findTypeDescriptorByElement(decl.getName());
            }
        } else if (decl.isAttributeDecl())
        {
            if (type.isGlobal()) {
                typeDesc = context.findTypeDescriptorByType(type.getName());
            }
        } else if (decl.isTypeDecl())
        {
            if (type.isGlobal()) {
                typeDesc = context.findTypeDescriptorByType(type.getName());
            }
        }

        // If no descriptor matches by name, the declaration's path is compared with the references
        // stored on existing local descriptors.
        if (typeDesc == null) { // find class by XSCRef
            typeDesc = resolveTypeDescByXSCRef(xscd);
        }

        TWClass twClass = null;
        if (typeDesc != null) {
            twClass = typeDesc.getTWClass();
        }

        entry = new TWTypeEntry();
        if (type.isLocal()) {
            entry.setXSType(decl.getName());
        } else {
            entry.setXSType(type.getName());
        }
        if (twClass != null) {
            // Built-in classes are used as they are and need no more processing.
            if (isBuiltinTWType(twClass)) {
                entry.setTWClass(twClass);
                entry.setResolution(Resolution.PROVIDED); // built-in types are provided by TW
                entry.setResolveState(ProcessingState.COMPLETED); // no further processing required
            } else {
                // An existing class is updated unless the type's spec asks for CREATE; then no
                // class is attached, and createTWType builds a new one.
                Resolution resolution = Resolution.UPDATE;
                XSTypeImportSpec spec = getTypeImportSpec(type);
                if (spec != null)
                {
                    if (spec.getOperation() == XSTypeImportOperation.CREATE)
                    {
                        resolution = Resolution.CREATE;
                    }
                }

                if (resolution != Resolution.CREATE)
                {
                    entry.setTWClass(twClass);
                }
                entry.setResolution(resolution);
            }
        } else {
            entry.setResolution(Resolution.CREATE);
        }
        // Entries are cached only when a path exists. Without a path, each call returns a new
        // entry that is not cached.
        if (typeXscd != null) {
            entry.setXSCRef(typeXscd);
            if (!(entry.getResolution() == Resolution.EXCLUDE)) {
                twTypeMap.put(typeXscd, entry);
            }
        }
        return entry;
    }

    /**
     * Resolves XSCRef to a model type
     */
    private XMLTypeDescriptor resolveTypeDescByXSCRef(String xscd) throws AlraNoException
    {
        XMLTypeDescriptor typeDesc = null;
        List<XMLTypeDescriptor> typeDescList = context.getTypeDescriptors();
        for (XMLTypeDescriptor currTypeDesc : typeDescList)
        {
            // Only local descriptors with a stored reference are compared, and the first match
            // wins.
            if (currTypeDesc.isLocal() && currTypeDesc.getXSCRef() != null) {
                String currTypeXSCRef = currTypeDesc.getXSCRef();
                // Compared as parsed SCD objects, so two paths that use different prefixes for the
                // same namespace still match.
                if (checkXSCRefEquality(xscd, currTypeXSCRef))
                {
                    typeDesc = currTypeDesc;
                    break;
                }
            }
        }
        return typeDesc;
    }

    private TWTypeEntry createTWType(SchemaDecl decl) throws AlraNoException
    {
    	// Gets the same entry that the caller already holds when the type is cached.
    	TWTypeEntry twTypeEntry = resolveTWType(decl);

        QName typeName = null;
        SchemaType type = null;
        if (decl instanceof SchemaType)
        {
            type = (SchemaType)decl;
            typeName = type.getName();
        } else if (decl instanceof SchemaProperty) {
            type = ((SchemaProperty)decl).getType();
        	typeName = type.getName();
        }
        if (type.getRefType() != null)
        {
            type = type.getRefType(); // element declaration in complex type mapped to global declaration reference
            typeName = type.getName();
        }
        // Local types take the declaration's name; for example, the anonymous type of element
        // order yields the class name order, after normalizing.
        if (type.isLocal())
        {
            typeName = decl.getName();
        }

        XSTypeImportSpec spec = getTypeImportSpec(decl);

        String twClassName;

        // A TW name given by the spec is used after normalizing, without any suffix.
        if (spec != null && spec.getTWTypeName() != null)
        {
            twClassName = normalizeName(spec.getTWTypeName(), decl.getComponent());
        } else
        {
            twClassName = createTWClassName(typeName.getLocalPart(), decl);
        }

        // Only a spec-given name can collide here, because createTWClassName adds suffixes until
        // its name is free; a collision stops the whole import.
        if (isCollidingTWClassName(twClassName)) {
            throw new XSImportException("Type with name '" + twClassName + "' already exists.");
        }
        TWClass twClass = createTWClass(twClassName);
        twTypeEntry.setTWClass(twClass);
        // Recorded so later names in this import that differ only in case count as taken.
        typeMap.put(twClass.getName().toLowerCase(), decl);
        return twTypeEntry;
    }

    private TWClass createTWClass(String typeName) throws AlraNoException
    {
        TWClass twClass = TWClassFactory.getInstance().createTWClass();
        twClass.setName(typeName);
        twClass.setAuthor(author);
        twClass.setDescription("");
        // Defaults to complex; processSimpleType changes it to simple afterwards.
        twClass.setType(TWClass.COMPLEX_TYPE);
        return twClass;
    }

    private void updateTWClass(TWClass twClass, XSObject decl) throws AlraNoException
    {
        twClass.setAuthor(author);
        // Replaces any existing description, with an empty string when there is no documentation.
        twClass.setDescription(getDocumentation(decl));
    }

    private String createTWClassName(String baseName, SchemaDecl decl) throws AlraNoException
    {
        String normalizedName = normalizeName(baseName, decl.getComponent());
        String uniqueName = normalizedName;
        if (isCollidingTWClassName(normalizedName))
        {
            int i = 1;
            do
            {
                // Example: if Order is taken, Order_1 is tried, then Order_2, until the name is
                // free in both this import and the existing model.
                uniqueName = normalizedName + "_" + (i++);
            } while (isCollidingTWClassName(uniqueName));
        }
        if (!uniqueName.equals(normalizedName))
        {
            addWarning("Type with name '" + normalizedName + "' already exists. " + "Name conflict was resolved by adding of suffix - '" + uniqueName + "'", decl.getComponent());
        }
        return uniqueName;
    }

    private boolean isCollidingTWClassName(String name)
    {
        // Checks names made earlier in this import case-insensitively, then asks the existing
        // model.
        if (typeMap.containsKey(name.toLowerCase())) { // check in the cache first
            return true;
        }
        if (context.findTypeDescriptorByClassName(name) != null)
        {
            return true;
        }
        return false;
    }

    private boolean isCollidingTWClassPropertyName(TWClassDefinitionData def, String name)
    {
        if (def.getPropertyByName(name) != null)
        {
            return true;
        }
        return false;
    }

    private boolean checkXSCRefEquality(String xscd, String xscRef) throws AlraNoException
    {
        // The stored string is parsed to get the path and the namespace bindings it was written
        // with.
        return checkXSCRefEquality(xscd, XSCRef.parse(xscRef));
    }

    private boolean checkXSCRefEquality(String xscd, XSCRef xscRef) throws AlraNoException
    {
        SCD scd1 = resolveXSCRef(xscd);
        SCD scd2 = resolveXSCRef(xscRef);
        return scd1.equals(scd2);
    }

    private SCD resolveXSCRef(XSCRef xscRef) throws AlraNoException
    {
        // The reference's own bindings are used, so its prefixes resolve as they did when it was
        // written, with unprefixed names meaning no namespace.
        NamespaceContextImpl nsCtx = new NamespaceContextImpl(null);
        nsCtx.bind("", ""); // default namespace bound to no-namespace
        nsCtx.bind(xscRef.getNamespaceContext());
        return SCD.create(xscRef.getPath(), nsCtx);
    }

    private SCD resolveXSCRef(String xscd) throws AlraNoException
    {
        // A path from this import is resolved with the import's own namespace context.
        return SCD.create(xscd, nsCtx);
    }

    private boolean isBuiltinTWType(TWClass twClass)
    {
        // System classes, the listed base types and ANY are treated as provided and are never
        // created or saved.
        if (twClass.isSystemClass() || twClass.isBaseTypeBoolean() || twClass.isBaseTypeString() || twClass.isBaseTypeInteger() || twClass.isBaseTypeDecimal() || twClass.isBaseTypeDate() || twClass.isBaseTypeTime() || twClass.isANY()) {
            return true;
        }

        return false;
    }

    private XSTypeImportSpec getTypeImportSpec(SchemaDecl decl)
    {
        // Attribute declarations never have a spec.
        XSTypeImportSpec spec = null;
        if (decl.isElementDecl())
        {
            spec = elementImportSpecs.get(decl.getName());
        } else if (decl.isTypeDecl())
        {
            spec = typeImportSpecs.get(decl.getName());
        }
        return spec;
    }

    private XSTypeExclusionRule getTypeExclusionRule(SchemaDecl decl)
    {
        XSTypeExclusionRule rule = null;

        XSTypeImportSpec spec = getTypeImportSpec(decl);
        // An explicit EXCLUDE spec with no rule means complete exclusion.
        if (spec != null && spec.getOperation() != null && spec.getOperation() == XSTypeImportOperation.EXCLUDE)
        {
            rule = spec.getExclusionRule();
            if (rule == null)
            {
                rule = XSTypeExclusionRule.COMPLETE;
            }
        }
        // Without a spec rule, the spec's excludable element or type maps are consulted; null
        // means the declaration is not excluded.
        if (rule == null)
        {
            if (decl.isElementDecl())
            {
                rule = importSpec.getExcludableElements().get(decl.getName());
            } else if (decl.isTypeDecl())
            {
                rule = importSpec.getExcludableTypes().get(decl.getName());
            }
        }

        return rule;
    }

    private XMLTypeAnnotation updateTypeAnnotation(TWTypeEntry twTypeEntry, SchemaDecl decl)
    {
        TWClassDefinitionData def = twTypeEntry.getTWClass().getDefinition();
        XMLTypeAnnotation typeAnnotation = XMLTypeAnnotation.getXMLTypeAnnotation(def, true);
        typeAnnotation.setExclude(Boolean.FALSE);

        // The stored reference combines the entry's path with the current prefix bindings, so it
        // can be resolved in a later import.
        XSCRef xscRef = createXSCRef(twTypeEntry.getXSCRef());
        typeAnnotation.setXSCRef(xscRef.toExternalForm());

        SchemaType type = null;
        if (decl instanceof SchemaType)
        {
            type = (SchemaType)decl;
        } else if (decl instanceof SchemaProperty) {
            type = ((SchemaProperty)decl).getType();
        }

        // set type annotations
        if (type.isTypeDecl() && type.isGlobal())
        { // global named type, use type name for mapping
            typeAnnotation.setAnonymous(Boolean.FALSE);
            typeAnnotation.setName(type.getComponent().getName());
            typeAnnotation.setNamespace(type.getComponent().getNamespace());
            typeAnnotation.setElementName(null);
            typeAnnotation.setElementNamespace(null);
        } else if (type.isElementDecl() && type.isGlobal())
        { // global element declaration, use element declaration name for mapping
            // Global element with an anonymous type: mapped by element name only.
            if (type.getTypeDecl().getAnonymous()) { // anonymous type definition
                typeAnnotation.setAnonymous(Boolean.FALSE);
                typeAnnotation.setName(null);
                typeAnnotation.setNamespace(type.getComponent().getNamespace());
                typeAnnotation.setElementName(decl.getComponent().getName());
                typeAnnotation.setElementNamespace(decl.getComponent().getNamespace());
            } else { // element type reference
                    // Global element with a named type: both the type name and the element name
                    // are stored.
                    typeAnnotation.setAnonymous(Boolean.FALSE);
                typeAnnotation.setName(type.getTypeDecl().getName());
                typeAnnotation.setNamespace(type.getComponent().getNamespace());
                typeAnnotation.setElementName(type.getComponent().getName());
                typeAnnotation.setElementNamespace(type.getComponent().getNamespace());
            }
        } else { // anonymous type
            // Any other case is mapped as an anonymous type that keeps only its namespace.
            typeAnnotation.setAnonymous(Boolean.TRUE);
            typeAnnotation.setName(null);
            typeAnnotation.setNamespace(type.getComponent().getNamespace());
            typeAnnotation.setElementName(null);
            typeAnnotation.setElementNamespace(null);
        }

        int contentTypeVariety = getContentTypeVariety(type.getTypeDecl());
        typeAnnotation.setContentTypeVariety(contentTypeVariety);

        return typeAnnotation;
    }

    private int getContentTypeVariety(XSTypeDefinition xsType)
    {
        // Stays -1 for a complex content type not matched below, or when the definition is neither
        // complex nor simple.
        int variety = -1;
        if (xsType instanceof XSComplexTypeDefinition)
        {
            XSComplexTypeDefinition xsComplexType = (XSComplexTypeDefinition)xsType;
            if (xsComplexType.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_MIXED)
            {
                variety = XMLTypeAnnotation.CONTENT_TYPE_VARIETY_MIXED;
            } else if (xsComplexType.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_EMPTY)
            {
                variety = XMLTypeAnnotation.CONTENT_TYPE_VARIETY_EMPTY;
            } else if (xsComplexType.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE)
            {
                variety = XMLTypeAnnotation.CONTENT_TYPE_VARIETY_SIMPLE;
            } else if (xsComplexType.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_ELEMENT)
            {
                variety = XMLTypeAnnotation.CONTENT_TYPE_VARIETY_ELEMENT_ONLY;
            }
        } else if (xsType instanceof XSSimpleTypeDefinition)
        {
            variety = XMLTypeAnnotation.CONTENT_TYPE_VARIETY_SIMPLE;
        }
        return variety;
    }

    private boolean isArrayWrapper(SchemaType type)
    {
        // A complex type is an array wrapper when it is not mixed and has exactly one element
        // field that can repeat. For example, one field with maxOccurs 5 qualifies, but one with
        // maxOccurs 1 does not. Attribute fields are not counted.
        if (!type.isComplexType())
        {
            return false;
        }
        XSTypeDefinition xsType = type.getTypeDecl();

        if (xsType instanceof XSComplexTypeDefinition)
        {
            if (((XSComplexTypeDefinition)xsType).getContentType() == XSComplexTypeDefinition.CONTENTTYPE_MIXED)
            {
                return false;
            }
        }

        if (type.getElementFieldCount() == 1)
        {
            SchemaField field = type.getElementFields().get(0);
            if (field.getMaxOccurs() == -1 || field.getMaxOccurs() > 1) // -1 means unbounded
            {
                return true;
            }
        }

        return false;
    }

    private SchemaField getArrayItem(SchemaType type)
    {
        // Returns null unless the type is complex with exactly one element field.
        if (type.isComplexType() && type.getElementFieldCount() == 1)
        {
            return type.getElementFields().get(0);
        }
        return null;
    }

    private static boolean isSOAPArray(SchemaType type)
    {
        if (!type.isComplexType())
        {
            return false;
        }
        XSTypeDefinition xsType = type.getTypeDecl();

        // Compares the root of the derivation chain; a type with no base is compared itself, and a
        // root with no name is not a SOAP array.
        XSTypeDefinition xsBaseType = SchemaUtils.getRootBaseType(xsType);
        if (xsBaseType == null) {
            xsBaseType = xsType;
        }
        if (xsBaseType.getName() == null) {
            return false;
        }

        QName baseTypeName = new QName(xsBaseType.getNamespace(), xsBaseType.getName());
        if (SOAP_ENC_ARRAY.equals(baseTypeName))
        {
            return true;
        }

        return false;
    }

    private QName getSOAPArrayItemType(SchemaType type) throws AlraNoException
    {
        XSTypeDefinition xsType = type.getTypeDecl();

        XSTypeDefinition xsBaseType = SchemaUtils.getRootBaseType(xsType);
        if (xsBaseType == null) {
            xsBaseType = xsType;
        }
        if (xsBaseType.getName() == null) {
            return null;
        }

        QName baseTypeName = new QName(xsBaseType.getNamespace(), xsBaseType.getName());
        if (SOAP_ENC_ARRAY.equals(baseTypeName))
        {
            XSComplexTypeDefinition xsComplexType = (XSComplexTypeDefinition)xsType;
            // Only the arrayType attribute use of the type carries the annotation that holds the
            // item type.
            XSAttributeUse arrayTypeAttr = getAttributeUse(xsComplexType, SOAP_ENC_ARRAY_TYPE.getNamespaceURI(), SOAP_ENC_ARRAY_TYPE.getLocalPart());
            if (arrayTypeAttr != null)
            {
                List<XSAnnotationData> annotations = annotationParser.parseAnnotations(arrayTypeAttr.getAnnotations());
                // The first annotation that carries the WSDL arrayType attribute decides the
                // result. Its prefix is resolved with the namespace bindings of that annotation's
                // document.
                for (XSAnnotationData annotation : annotations)
                {
                    Attr wsdlArrayTypeAttr = annotation.getAnnotationElement().getAttributeNodeNS(WSDL_ARRAY_TYPE.getNamespaceURI(), WSDL_ARRAY_TYPE.getLocalPart());
                    if (wsdlArrayTypeAttr != null)
                    {
                        String wsdlArrayType = wsdlArrayTypeAttr.getValue();
                        return resolveArrayTypeName(wsdlArrayType, annotation.getRootNamespaceContext());
                    }
                }
            }
        }
        // Null when the root is not the SOAP Array type, or no annotation gives an item type.
        return null;
    }

    private boolean isAnyWrapper(SchemaType type)
    {
        if (!type.isComplexType())
        {
            return false;
        }
        XSTypeDefinition xsType = type.getTypeDecl();

        if (xsType instanceof XSComplexTypeDefinition)
        {
            // Mixed content alone is enough; otherwise the type must have exactly one element
            // field and it must be a wildcard.
            if (((XSComplexTypeDefinition)xsType).getContentType() == XSComplexTypeDefinition.CONTENTTYPE_MIXED)
            {
                return true;
            }
        }

        if (type.getElementFieldCount() == 1)
        {
            SchemaField field = type.getElementFields().get(0);
            if (field instanceof SchemaWildcardProperty)
            {
                return true;
            }
        }

        return false;
    }

    private String findMatchingPropertyName(TWClassDefinitionData def, String name, boolean isElement)
    {
        String propertyName = name;
        int i = 0;

        TWClassProperty property;
        // Example: if id exists and maps the attribute id while an element is wanted, id1 is tried
        // next, and if free, id1 is returned. A property with no field annotation is reused at
        // once.
        while ((property = def.getPropertyByName(propertyName)) != null)
        {
            XMLFieldAnnotation fieldAnnotation = XMLFieldAnnotation.getXMLFieldAnnotation(property);
            if (fieldAnnotation == null) {
                return propertyName;
            }
            if (fieldAnnotation.getName() == null || fieldAnnotation.getName().equals(name))
            {
                // property maps no node name or the same one,
                // reuse it only if its node type is compatible

                if (isElement && (fieldAnnotation.getNodeType() == null || fieldAnnotation.getNodeType().equals(XMLFieldAnnotation.NODE_TYPE_ELEMENT)))
                {
                    return propertyName;
                } else if (!isElement && (fieldAnnotation.getNodeType() != null && fieldAnnotation.getNodeType().equals(XMLFieldAnnotation.NODE_TYPE_ATTRIBUTE)))
                {
                    return propertyName;
                }
            }
            propertyName = name + (++i);
        }
        return propertyName;
    }

    private String normalizeName(String name, XSObject decl)
    {
        // Invalid names are replaced by their normalized form and a warning is added; valid names
        // come back unchanged.
        List<String> errors = XSImportNameHelper.validateName(name);
        if (!errors.isEmpty())
        {
            String normalizedName = XSImportNameHelper.normalizeName(name);
            addWarning("Name '" + name + "' is not valid AlraNo identifier and " + "was normalized - '" + normalizedName + "'", decl);
            return normalizedName;
        }
        return name;
    }

    private String getDocumentation(XSObject comp) throws AlraNoException
    {
        return getDocumentation(XSLoader.getAnnotations(comp));
    }

    private String getDocumentation(XSObjectList annotations) throws AlraNoException
    {
        StringBuffer doc = new StringBuffer();
        List<XSAnnotationData> annotationDataList = annotationParser.parseAnnotations(annotations);
        if (annotationDataList != null && !annotationDataList.isEmpty())
        {
            for (XSAnnotationData annotationData : annotationDataList)
            {
                // Each documentation text is followed by the platform line separator, so a
                // non-empty result ends with one; with no documentation the result is empty.
                for (String documentation : annotationData.getDocumentations())
                {
                    doc.append(documentation);
                    doc.append(System.getProperty("line.separator"));
                }
            }
        }
        return doc.toString();
    }

    private void addWarning(String message, XSObject comp)
    {
        XSImportWarning warning = new XSImportWarning(message);
        if (comp != null)
        {
            // The location is the component's SCD path, or its toString form when it has no path.
            warning.setLocation(getPath(comp));
        }
        this.warnings.add(warning);
    }

    private XSCRef createXSCRef(String xscd)
    {
        XSCRef xscRef = new XSCRef();
        Map<String, String> nsMap = new HashMap<String, String>();
        for (String nsPrefix : nsCtx.getPrefixes())
        {
            String nsURI = nsCtx.getNamespaceURI(nsPrefix);
            // The default binding to no namespace and the xml namespace are left out of the stored
            // bindings.
            if ((nsPrefix.equals("") && nsURI.equals("")) || (nsURI.equals(XMLConstants.XML_NS_URI))) {
                // skip the empty default binding and the xml prefixed namespace
                continue;
            }
            nsMap.put(nsPrefix, nsURI);
        }
        xscRef.setNamespaceContext(nsMap);
        xscRef.setPath(xscd);
        return xscRef;
    }

    private String getPath(XSObject comp)
    {
        String scd = xscdBuilder.getSCDMap().get(comp);
        if (scd == null) {
            // Components that SCDFilter rejects have no path, so their toString form is used
            // instead.
            scd = comp.toString();
        }
        return scd;
    }


    private XSAttributeUse getAttributeUse(XSComplexTypeDefinition type, String namespaceURI, String localPart)
    {
        XSAttributeUse attrUse = null;
        XSObjectList attrs = type.getAttributeUses();
        // Scans every attribute use and keeps the last match; null when none match.
        for (int i = 0; i < attrs.getLength(); i++)
        {
            XSAttributeUse currAttrUse = (XSAttributeUse)attrs.item(i);
            XSAttributeDeclaration attr = currAttrUse.getAttrDeclaration();
            if (namespaceURI.equals(attr.getNamespace()) && localPart.equals(attr.getName()))
            {
                attrUse = currAttrUse;
            }
        }
        return attrUse;
    }

    private QName resolveQName(String source, NamespaceContext ctx) throws AlraNoException
    {
        QName uname = parseQName(source);
        String localPart = uname.getLocalPart();
        // With no prefix, the empty prefix is resolved; a prefix with no binding throws.
        String namespaceURI = ctx.getNamespaceURI(uname.getPrefix() != null ? uname.getPrefix() : "");
        if (namespaceURI == null)
        {
            throw new AlraNoException("Unresolved array type name: " + source);
        }
        return new QName(namespaceURI, localPart);
    }

    private QName resolveArrayTypeName(String source, NamespaceContext ctx) throws AlraNoException
    {
        QName uname = parseQName(source);
        String localPart = uname.getLocalPart();

        // Removes everything from the first bracket on, so xsd:string[] gives string. A value
        // without brackets returns null, and the caller then reports no item type.
        int index = localPart.indexOf('[');
        if (index != -1)
        {
             // trim array spec
            localPart = localPart.substring(0, index);
            String namespaceURI = ctx.getNamespaceURI(uname.getPrefix() != null ? uname.getPrefix() : "");
            if (namespaceURI == null)
            {
                throw new AlraNoException("Unresolved array type name: " + source);
            }
            return new QName(namespaceURI, localPart);
        }
        return null;
    }


    private static QName parseQName(String source)
    {
        String prefix = null;
        String localPart;

        // parse QName
        int index = source.indexOf(':');
        // Splits at the first colon. The namespace is left empty because callers resolve the
        // prefix themselves.
        if (index != -1)
        {
            prefix = source.substring(0, index);
            localPart = source.substring(index + 1);
        } else
        {
            localPart = source;
        }

        return new QName(XMLConstants.NULL_NS_URI, localPart, prefix);
    }

    /**
     * Used for both the resolve state and the save state of each TWTypeEntry.
     */
    private enum ProcessingState {
        /**
         * Non-initialized.
         */
        UNCOMPLETED,
        /**
         * Processing state for cyclic types, indicates that schema declaration was partially processed
         */
        PENDING,
        /**
         * Final resolving state.
         */
        COMPLETED
    };

    /**
     * One entry per cached schema type. It links the TW class, its planned resolution, and the
     * property entries that storeTWType walks.
     */
    private static class TWTypeEntry
    {

        private TWClass twClass;
        private Map<TWClassProperty, TWTypePropertyEntry> twTypePropertyEntries; // property -> property entry
        private Resolution resolution = Resolution.CREATE;
        private ProcessingState resolveState = ProcessingState.UNCOMPLETED;
        private ProcessingState saveState = ProcessingState.UNCOMPLETED;
        private QName xsType;
        private boolean isElement;
        private String xscRef;

        public TWTypeEntry()
        {
            twTypePropertyEntries = new HashMap<TWClassProperty, TWTypePropertyEntry>();
        }

        public Resolution getResolution()
        {
            return resolution;
        }

        public void setResolution(Resolution resolution)
        {
            this.resolution = resolution;
        }

        public TWClass getTWClass()
        {
            return twClass;
        }

        public void setTWClass(TWClass twClass)
        {
            this.twClass = twClass;
        }

        /**
         * Requires a class to be attached; entries set to CREATE get one only in createTWType.
         */
        public TWClassDefinitionData getTWClassDef()
        {
            return twClass.getDefinition();
        }

        public void addTWTypePropertyEntry(TWTypePropertyEntry entry)
        {
            this.twTypePropertyEntries.put(entry.getTWClassProperty(), entry);
        }

        public TWTypePropertyEntry getTWTypePropertyEntry(TWClassProperty property)
        {
            return this.twTypePropertyEntries.get(property);
        }

        /**
         * Check whether this entry requires resolving, i.e.
         * definition traversing or AlraNo class creation ?
         * @return true if this entry requires resolving, false otherwise.
         */
        public boolean isResolvingRequired()
        {
            // Only UNCOMPLETED entries need resolving.
            if (resolveState != ProcessingState.COMPLETED && resolveState != ProcessingState.PENDING) {
                return true;
            }
            return false;
        }

        public ProcessingState getResolveState()
        {
            return resolveState;
        }

        public void setResolveState(ProcessingState resolveState)
        {
            this.resolveState = resolveState;
        }

        public ProcessingState getSaveState()
        {
            return saveState;
        }

        public void setSaveState(ProcessingState saveState)
        {
            this.saveState = saveState;
        }

        public QName getXSType()
        {
            return xsType;
        }

        public void setXSType(QName xsType)
        {
            this.xsType = xsType;
        }

        public String getXSCRef()
        {
            return xscRef;
        }

        public void setXSCRef(String xscRef)
        {
            this.xscRef = xscRef;
        }

        public boolean isElement()
        {
            return isElement;
        }

        public void setElement(boolean isElement)
        {
            this.isElement = isElement;
        }

        @Override
        public String toString()
        {
            StringBuffer b = new StringBuffer(500);
            b.append("TWTypeEntry");
            b.append("[");
            b.append(twClass != null ? twClass.getName() : "no class").append(", ");
            b.append(twTypePropertyEntries.size()).append(", ");
            b.append(xscRef).append(", ");
            b.append(resolution).append(", ");
            b.append("resolveState=").append(resolveState).append(", ");
            b.append("saveState=").append(saveState).append(", ");
            b.append("]");
            return b.toString();
        }
    }

    /**
     * Links a TW property to the entry of its value type. storeTWType uses the link to save that
     * type first and to fill in the property's class reference.
     */
    private static class TWTypePropertyEntry
    {
        private TWClassProperty twClassProperty;
        private TWTypeEntry twTypeEntry;
        private String xscRef;

        public TWTypePropertyEntry()
        {
        }

        public TWTypeEntry getTWTypeEntry()
        {
            return twTypeEntry;
        }

        public void setTWTypeEntry(TWTypeEntry twTypeEntry)
        {
            this.twTypeEntry = twTypeEntry;
        }

        public TWClassProperty getTWClassProperty()
        {
            return twClassProperty;
        }

        public void setTWClassProperty(TWClassProperty twClassProperty)
        {
            this.twClassProperty = twClassProperty;
        }

        public String getXSCRef()
        {
            return xscRef;
        }

        public void setXSCRef(String xscRef)
        {
            this.xscRef = xscRef;
        }

        @Override
        public String toString()
        {
            StringBuffer b = new StringBuffer(500);
            b.append("TWTypePropertyEntry");
            b.append("[");
            b.append(twClassProperty.getName()).append(", ");
            b.append(xscRef).append(", ");
            b.append("]");
            return b.toString();
        }
    }

    /**
     * CREATE builds a new class, UPDATE changes an existing one, and EXCLUDE is skipped. PROVIDED
     * uses an existing class as it is, without saving it.
     */
    private enum Resolution {
        CREATE,
        UPDATE,
        EXCLUDE,
        PROVIDED
    }

    private static class SCDFilter implements SCDBuilder.PathFilter
    {

        @Override
        public boolean accept(SCDBuilder.PathContext pathCtx, XSObject comp)
        {
            // Only type definitions, element and attribute declarations, and wildcards get SCD
            // paths; every other component falls back to toString in getPath.
            switch (comp.getType())
            {
                case XSConstants.TYPE_DEFINITION: // simple/complex types
                case XSConstants.ELEMENT_DECLARATION: // element declarations
                case XSConstants.ATTRIBUTE_DECLARATION: // attribute declarations
                case XSConstants.WILDCARD: // wildcards
                    return true;
                default:
                    return false;
            }
        }
    }
}
