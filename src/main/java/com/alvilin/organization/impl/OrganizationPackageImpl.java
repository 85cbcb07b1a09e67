/*
 * Builds the Ecore metadata for the organization model at run time: six classes, their attributes
 * and references, and one data type that wraps Reference. init creates or reuses the package, then
 * runs createPackageContents, which makes each class and feature by numeric id, and then
 * initializePackageContents, which adds names, supertypes, types and multiplicities. The two steps
 * must run in that order, because the feature getters index into lists that the first step fills.
 * All classes but Element descend from Element, so their feature ids count on from Element's uuid
 * at 0.
 */
package com.alvilin.organization.impl;

import com.alvilin.client.persistence.common.Reference;
import com.alvilin.organization.Element;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationFactory;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitConnection;
import com.alvilin.organization.OrganizationUnitNode;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Besides building the model, the getters hand the built classes and features to the factory, the
 * switch and the Impl classes.
 */
public class OrganizationPackageImpl extends EPackageImpl implements OrganizationPackage {
   /**
    * Null until createPackageContents runs, so each getter returns null before then.
    */
   private EClass organizationChartEClass = null;
   private EClass organizationChartNodeEClass = null;
   private EClass organizationChartConnectionEClass = null;
   private EClass organizationUnitNodeEClass = null;
   private EClass organizationUnitConnectionEClass = null;

   private EClass elementEClass = null;

   /**
    * Filled by createPackageContents and given its instance class only in
    * initializePackageContents.
    */
   private EDataType referenceEDataType = null;

   /**
    * Only init constructs this, passing the namespace URI and the factory singleton to the base
    * package.
    */
   private OrganizationPackageImpl() {
      super("urn:com.gartaro.enterprise.organization", OrganizationFactory.eINSTANCE);
   }

   /**
    * Static, so the package is built at most once however many callers use init.
    */
   private static boolean isInited = false;

   /**
    * Creates, registers and initializes the package on the first call;
    * later calls return the package already in the registry.
    */
   public static OrganizationPackage init() {
      // Later calls return whatever the global registry holds under the URI, cast to
      // OrganizationPackage.
      if (isInited) return (OrganizationPackage)EPackage.Registry.INSTANCE.getEPackage("urn:com.gartaro.enterprise.organization");

      // Reuses an OrganizationPackageImpl already registered under the URI and constructs one only
      // if none is there.
      OrganizationPackageImpl theOrganizationPackage =
         (OrganizationPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("urn:com.gartaro.enterprise.organization") instanceof OrganizationPackageImpl ?
            EPackage.Registry.INSTANCE.getEPackage("urn:com.gartaro.enterprise.organization") :
            new OrganizationPackageImpl());

      // The flag is set before the contents are built, so a call to init made during building
      // returns the registry entry instead of building again.
      isInited = true;
      theOrganizationPackage.createPackageContents();
      theOrganizationPackage.initializePackageContents();
      // freeze comes after both build steps, once the model is complete.
      theOrganizationPackage.freeze();
      return theOrganizationPackage;
   }

   public EClass getOrganizationChart() {
      return organizationChartEClass;
   }

   public EReference getOrganizationChart_Connections() {
      // Index 0 counts only this class's own features, in the order createPackageContents added
      // them, so connections is 0 and nodes is 1 here.
      return (EReference)organizationChartEClass.getEStructuralFeatures().get(0);
   }

   public EReference getOrganizationChart_Nodes() {
      return (EReference)organizationChartEClass.getEStructuralFeatures().get(1);
   }

   public EClass getOrganizationChartNode() {
      return organizationChartNodeEClass;
   }

   public EAttribute getOrganizationChartNode_Name() {
      return (EAttribute)organizationChartNodeEClass.getEStructuralFeatures().get(0);
   }

   public EClass getOrganizationChartConnection() {
      return organizationChartConnectionEClass;
   }

   public EReference getOrganizationChartConnection_Source() {
      return (EReference)organizationChartConnectionEClass.getEStructuralFeatures().get(0);
   }

   public EReference getOrganizationChartConnection_Target() {
      return (EReference)organizationChartConnectionEClass.getEStructuralFeatures().get(1);
   }

   public EClass getOrganizationUnitNode() {
      return organizationUnitNodeEClass;
   }

   public EAttribute getOrganizationUnitNode_OrganizationUnitId() {
      return (EAttribute)organizationUnitNodeEClass.getEStructuralFeatures().get(0);
   }

   public EClass getOrganizationUnitConnection() {
      return organizationUnitConnectionEClass;
   }

   public EClass getElement() {
      return elementEClass;
   }

   public EAttribute getElement_Uuid() {
      return (EAttribute)elementEClass.getEStructuralFeatures().get(0);
   }

   public OrganizationFactory getOrganizationFactory() {
      return (OrganizationFactory)getEFactoryInstance();
   }

   /**
    * Per instance, unlike the static isInited flag.
    */
   private boolean isCreated = false;

   /**
    * Creates the meta-model objects for the package.  This method is
    * guarded to have no affect on any invocation but its first.
    */
   public void createPackageContents() {
      if (isCreated) return;
      isCreated = true;

      // Create classes and their features
      organizationChartEClass = createEClass(0);
      // Feature ids 1 and 2, because id 0 is the uuid inherited from Element: connections is 1 and
      // nodes is 2.
      createEReference(organizationChartEClass, 1);
      createEReference(organizationChartEClass, 2);

      organizationChartNodeEClass = createEClass(1);
      // Id 1 for name, after the inherited uuid at 0.
      createEAttribute(organizationChartNodeEClass, 1);

      organizationChartConnectionEClass = createEClass(2);
      createEReference(organizationChartConnectionEClass, 1);
      createEReference(organizationChartConnectionEClass, 2);

      organizationUnitNodeEClass = createEClass(3);
      // Id 2, because uuid is 0 and the inherited name is 1; OrganizationUnitNodeImpl switches on
      // this 2 in eGet and eSet.
      createEAttribute(organizationUnitNodeEClass, 2);

      // No features of its own; every id it answers to is inherited.
      organizationUnitConnectionEClass = createEClass(4);

      elementEClass = createEClass(5);
      // As the root class, Element's uuid takes id 0.
      createEAttribute(elementEClass, 0);

      // Create data types
      referenceEDataType = createEDataType(REFERENCE);
   }

   /**
    * Guards initializePackageContents the same way isCreated guards creation.
    */
   private boolean isInitialized = false;

   /**
    * Complete the initialization of the package and its meta-model.  This
    * method is guarded to have no affect on any invocation but its first.
    */
   public void initializePackageContents() {
      if (isInitialized) return;
      isInitialized = true;

      // Initialize package
      setName("organization");
      setNsPrefix("organization");
      // The same URI string the constructor and init use for the registry lookup.
      setNsURI("urn:com.gartaro.enterprise.organization");

      // Add supertypes to classes
      organizationChartEClass.getESuperTypes().add(getElement());
      // Supertypes are added here, after every EClass exists, because getElement and the other
      // getters return null before creation.
      organizationChartNodeEClass.getESuperTypes().add(getElement());
      organizationChartConnectionEClass.getESuperTypes().add(getElement());
      organizationUnitNodeEClass.getESuperTypes().add(getOrganizationChartNode());
      organizationUnitConnectionEClass.getESuperTypes().add(getOrganizationChartConnection());

      // Initialize classes and features; add operations and parameters
      initEClass(organizationChartEClass, OrganizationChart.class, "OrganizationChart", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // Upper bound -1 means an unbounded list; composite means the chart contains its connections
      // and nodes, and proxies are not resolved.
      initEReference(getOrganizationChart_Connections(), this.getOrganizationChartConnection(), null, "connections", null, 0, -1, OrganizationChart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getOrganizationChart_Nodes(), this.getOrganizationChartNode(), null, "nodes", null, 0, -1, OrganizationChart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(organizationChartNodeEClass, OrganizationChartNode.class, "OrganizationChartNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // Transient, volatile and derived: the name is not persisted as a plain value but comes from
      // the accessors, which OrganizationUnitNodeImpl overrides to ask the helper.
      initEAttribute(getOrganizationChartNode_Name(), ecorePackage.getEString(), "name", null, 0, 1, OrganizationChartNode.class, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

      initEClass(organizationChartConnectionEClass, OrganizationChartConnection.class, "OrganizationChartConnection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // Source and target are single, non-containment cross-references to nodes, and they resolve
      // proxies when read.
      initEReference(getOrganizationChartConnection_Source(), this.getOrganizationChartNode(), null, "source", null, 0, 1, OrganizationChartConnection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
      initEReference(getOrganizationChartConnection_Target(), this.getOrganizationChartNode(), null, "target", null, 0, 1, OrganizationChartConnection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(organizationUnitNodeEClass, OrganizationUnitNode.class, "OrganizationUnitNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // A Reference, as OrganizationUnitNodeImpl stores it under this feature id.
      initEAttribute(getOrganizationUnitNode_OrganizationUnitId(), referenceEDataType, "organizationUnitId", null, 0, 1, OrganizationUnitNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      initEClass(organizationUnitConnectionEClass, OrganizationUnitConnection.class, "OrganizationUnitConnection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

      initEClass(elementEClass, Element.class, "Element", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
      // A plain optional string that is not flagged as the model ID.
      initEAttribute(getElement_Uuid(), ecorePackage.getEString(), "uuid", null, 0, 1, Element.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

      // Initialize data types
      initEDataType(referenceEDataType, Reference.class, "Reference", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

      // Create resource
      createResource("urn:com.gartaro.enterprise.organization");
   }

}
