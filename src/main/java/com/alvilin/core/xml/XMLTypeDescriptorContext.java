/*
 * Builds and indexes XMLTypeDescriptors for a set of TWClasses, drawn from a versioning context,
 * from one XML namespace within it, or from a given collection. initialize walks the seed classes
 * and every class reachable through property types, creates one descriptor per class version, and
 * registers it in several lookup maps. Only then does it call initializeDependencies on each, so
 * property lookups find descriptors that already exist, even for cyclic references. Finally, XML
 * Schema built-in type names are mapped onto the descriptors of their matching classes.
 */
package com.alvilin.core.xml;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XMLTypeDescriptorContext
{

  /**
   * Keyed by lower-cased class name, so lookups ignore case, and a later class whose name differs
   * only in case replaces the earlier entry.
   */
  private Map<String, XMLTypeDescriptor> typeDescriptorsByClassName = CollectionsFactory.newHashMap();

  private Map<ID<POType.TWClass>, XMLTypeDescriptor> typeDescriptorsByClassId = CollectionsFactory.newHashMap();

  private Map<QName, XMLTypeDescriptor> typeDescriptorsByType = CollectionsFactory.newHashMap();

  private Map<QName, XMLTypeDescriptor> typeDescriptorsByElement = CollectionsFactory.newHashMap();

  private List<XMLTypeDescriptor> typeDescriptors = CollectionsFactory.newArrayList();

  /**
   * Keyed by class version id; this map is also the visited set of initialize, so each version is
   * described once.
   */
  private Map<TWUUID, XMLTypeDescriptor> typeDescriptorsByVersion = CollectionsFactory.newHashMap();


  public XMLTypeDescriptorContext(VersioningContext context) throws AlraNoException
  {
    ThunderdomeMarker.todo("THU-1095");
    initialize(getAllClasses(context));
  }


  /**
   * Seeds only classes whose namespace (the annotation namespace, else the default namespace)
   * equals the argument; classes in other namespaces are still described when a seed class
   * references them through a property.
   */
  public XMLTypeDescriptorContext(VersioningContext context, String namespace) throws AlraNoException
  {
    List<TWClass> allClasses = getAllClasses(context);
    List<TWClass> namespaceClasses = CollectionsFactory.newArrayList();
    for (TWClass current : allClasses)
    {
      String currentNamespace = Utils.getDefaultNamespaceUri();
      XMLTypeAnnotation typeAnnotation = (XMLTypeAnnotation)current.getDefinition().getAnnotationByType(XMLTypeAnnotation.ANNOTATION_TYPE);
      if(typeAnnotation != null)
      {
        if(typeAnnotation.getNamespace() != null)
          currentNamespace = typeAnnotation.getNamespace();
      }
      if (namespace.equals(currentNamespace))
        namespaceClasses.add(current);
    }
    initialize(namespaceClasses);
  }


  private List<TWClass> getAllClasses(VersioningContext context) throws AlraNoException
  {
    Collection<Reference<POType.TWClass>> classRefs = ReferenceHelper.getReferencesByType(context, POType.TWClass);
    List<TWClass> allClasses = CollectionsFactory.newArrayList();
    for (Reference<POType.TWClass> classRef : classRefs)
    {
      allClasses.add(TWClassFactory.getInstance().findByPrimaryKey(context, classRef));
    }
    return allClasses;
  }


  public XMLTypeDescriptorContext(VersioningContext context, Collection<TWClass> twClasses) throws AlraNoException
  {
    initialize(twClasses);
  }


  private void initialize(Collection<TWClass> twClasses) throws AlraNoException
  {
    LinkedList<TWClass> classesToDescribe = CollectionsFactory.newLinkedList();
    classesToDescribe.addAll(twClasses);

    // Breadth-first worklist: classes are taken from the front and property classes appended to
    // the back, so typeDescriptors lists seed classes first, in their given order.
    while (!classesToDescribe.isEmpty())
    {
      TWClass twClass = classesToDescribe.removeFirst();

      if (typeDescriptorsByVersion.containsKey(twClass.getVersionId()))
        continue;

      XMLTypeDescriptor typeDesc = new XMLTypeDescriptor(twClass);
      this.typeDescriptorsByClassName.put(twClass.getName().toLowerCase(), typeDesc);
      this.typeDescriptorsByClassId.put(twClass.getId(), typeDesc);
      this.typeDescriptorsByVersion.put(twClass.getVersionId(), typeDesc);
      // Anonymous types are kept out of the type map because their type name is derived from the
      // element name; they stay reachable by element, class name, id and version.
      if (!typeDesc.isAnonymous())
        this.typeDescriptorsByType.put(typeDesc.getType(), typeDesc);
      // A later descriptor with the same element QName replaces an earlier one in this map, while
      // typeDescriptors keeps both.
      this.typeDescriptorsByElement.put(typeDesc.getElement(), typeDesc);
      this.typeDescriptors.add(typeDesc);

      List<TWClassProperty> properties = twClass.getDefinition().getProperties();
      for (TWClassProperty property : properties)
      {
        TWClass propertyClass = TWClassFactory.getInstance().findByPrimaryKey(twClass.getVersioningContext(),
            property.getClassRef());

        // Already described classes are skipped when dequeued
        classesToDescribe.add(propertyClass);
      }
    }

    // Runs only after the worklist is empty, because initializeDependencies looks up each
    // property's descriptor by version and would get null for a class not yet described.
    for (XMLTypeDescriptor typeDesc : this.typeDescriptors)
    {
      typeDesc.initializeDependencies(this);
    }

    // Maps each XML Schema built-in local name to the descriptor of the class named by the map
    // value, overwriting any descriptor registered above for the same QName; a class name with no
    // descriptor stores null.
    for (Map.Entry entry : XMLConstants.BUILTIN_SCHEMA_TYPES_MAP.entrySet())
    {
      QName typeName = new QName("http://www.w3.org/2001/XMLSchema", (String) entry.getKey());

      XMLTypeDescriptor typeDesc = findTypeDescriptorByClassName((String) entry.getValue());
      this.typeDescriptorsByType.put(typeName, typeDesc);
    }
  }


  public XMLTypeDescriptor findTypeDescriptorByType(QName type)
  {
    return this.typeDescriptorsByType.get(type);
  }

  public XMLTypeDescriptor findTypeDescriptorByElement(QName element)
  {
    return this.typeDescriptorsByElement.get(element);
  }

  public XMLTypeDescriptor findTypeDescriptorByClassName(String className)
  {
    return this.typeDescriptorsByClassName.get(className.toLowerCase());
  }

  public XMLTypeDescriptor findTypeDescriptorByClassId(ID<POType.TWClass> classId)
  {
    return this.typeDescriptorsByClassId.get(classId);
  }

  /**
   * Resolves the reference to a class in the given versioning context and looks it up by version
   * id, so two references to the same version find the same descriptor; a class never described
   * gives null.
   */
  public XMLTypeDescriptor findTypeDescriptorByClassRef(VersioningContext versioningContext,
      Reference<POType.TWClass> classRef) throws AlraNoException
  {
    return this.typeDescriptorsByVersion.get(TWClassFactory.getInstance()
        .findByPrimaryKey(versioningContext, classRef).getVersionId());
  }

  public XMLTypeDescriptor findTypeDescriptorByVersion(TWUUID classVersionId)
  {
    return this.typeDescriptorsByVersion.get(classVersionId);
  }

  /**
   * Returns the context's own list, in creation order.
   */
  public List<XMLTypeDescriptor> getTypeDescriptors()
  {
    return this.typeDescriptors;
  }
}
