package com.alvilin.core.xml.schema.xs.scd;

import com.alvilin.core.xml.schema.xs.traversal.XSFunction;
import com.alvilin.core.xml.schema.xs.traversal.XSTraverser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSNotationDeclaration;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * Builds schema component designators (SCD) for the components of an XSModel.
 */
public class SCDBuilder
{

	/**
	 * Axes of SCD steps; Node.axisToString gives each one's text, and ELEMENT has none because it
	 * is the default axis.
	 */
	public static enum Axis {
		TYPE_DEFINITION,
		ATTRIBUTE, /*corresponds to the TYPE_DEFINITION of the attribute declaration*/
		ELEMENT, /*corresponds to the TYPE_DEFINITION of the element declaration*/
		
		ATTRIBUTE_GROUP,
		SUBSTITUTION_GROUP,
		//for simple types whose variety is restriction 
		BASE_TYPE,
		
		//related to TYPE_DEFINITION
		PRIMITIVE_TYPE,
		
		ITEM_TYPE,
		MEMBER_TYPE,
		
		//from SCOPE
		SCOPE,
		//from XS_MODEL_GROUP_DEFINITION; related to MODEL_GROUP
		MODEL_GROUP_DECL,
		//Indicate the set of identity constraint definitions in the in-scope element declarations
		IDENTITY_CONSTRAINT,
		REFERENCED_KEY,
		NOTATION,
		//from XS_ANNOTATION
		ANNOTATION,
		//The model group which immediately contains this model group
		//related to PARTICLE
		MODEL_GROUP,
		//XS_WILDCARD
		WILDCARD,
		ATTRIBUTE_WILDCARD,
		//from XS_TYPE_DEFINITION
		FACET,
		
	} 

	/**
	 * One step of an SCD path. Only global steps can start a path, and the position is written
	 * only when the step is predicative.
	 */
	private static class Node {
	
		protected Axis axis;
		protected XSObject component;
		protected int position;
		/**
		 * PathContextImpl.getSCD starts the path at the innermost step with this flag set.
		 */
		protected boolean global; //a global step is where the SCD starts
		protected boolean predicative;
		
		public Node(Axis axis, XSObject component) {
			this.axis = axis;
			this.component = component;
		}

		public Axis getAxis() {
			return axis;
		}

		public XSObject getComponent() {
			return component;
		}
		
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public boolean isPredicative() {
			return predicative;
		}

		public void setPredicative(boolean predicative) {
			this.predicative = predicative;
		}
		
		public boolean isGlobal() {
			return global;
		}

		public void setGlobal(boolean global) {
			this.global = global;
		}

		/**
		 * Throws on a compositor outside sequence, choice and all, so each model group step always
		 * has a name.
		 */
		public static String compositorToString(XSModelGroup group) {
			switch( group.getCompositor() ) {
			case XSModelGroup.COMPOSITOR_SEQUENCE: return "sequence";
			case XSModelGroup.COMPOSITOR_CHOICE: return "choice";
			case XSModelGroup.COMPOSITOR_ALL: return "all";
			default:
				throw new IllegalArgumentException("Unknown model group compositor: " + group);
			}
		}
		
		/**
		 * Every axis returns text ending in "::" except ELEMENT, which returns null so that
		 * element steps carry no axis prefix.
		 */
		public static String axisToString(Axis axis) {
			switch( axis ) {
			case TYPE_DEFINITION: //the axis of the node itself
				return "type::";
			case ATTRIBUTE: //the axis of the node itself 
				return "attribute::"; 
			case ELEMENT: //the axis of the node itself
				return null;
			case ATTRIBUTE_GROUP: //the axis of the node itself
				return "attributeGroup::"; 
			case SUBSTITUTION_GROUP:
				return "substitutionGroup::";
			case BASE_TYPE:
				return "baseType::";
			case PRIMITIVE_TYPE:
				return "primitiveType::";
			case ITEM_TYPE:
				return "itemType::";
			case MEMBER_TYPE:
				return "memberType::";
			case SCOPE: 
				return "scope::";
			case MODEL_GROUP_DECL: //the axis of the node itself
				return "group::";
			case IDENTITY_CONSTRAINT: //the axis of the node itself
				return "identityConstraint::";
			case REFERENCED_KEY:
				return "key::";
			case NOTATION: 
				return "notation::";
			case ANNOTATION: 
				return "annotation::";
			case MODEL_GROUP: //the axis of the node itself
				return "model::";
			case WILDCARD: //the axis of the node itself
				return "any::";
			case ATTRIBUTE_WILDCARD: //the axis of the node itself 
				return "anyAttribute::";
			case FACET: //the axis of the node itself
				return "facet::";
			}
			throw new IllegalArgumentException("Unkonwn axis: " + axis);
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer(100);
			sb.append("[");
			sb.append(component.toString());
			if( isPredicative() ) {
				sb.append(", predicative");
			}
			sb.append("]");
			return sb.toString();
		}
		
	}
	
	/**
	 * Keeps two parallel stacks. The component path holds every visited component, including
	 * particles and attribute uses. The step path holds only components that become SCD steps.
	 * Each push must be matched by a pop in reverse order, or later paths are built from stale
	 * entries.
	 */
	private class PathContextImpl implements PathContext {
		
		private Stack<XSObject> compPath;
		private Stack<Node> stepPath;
		
		public PathContextImpl() {
			compPath = new Stack<XSObject>();
			stepPath = new Stack<Node>();
		}
		
		public void pushStep(Node step) {
			stepPath.push(step);
		}
		
		public Node popStep() {
			return stepPath.pop();
		}
		
		public void pushComponent(XSObject comp) {
			compPath.push(comp);
		}
		
		public XSObject popComponent() {
			return compPath.pop();
		}
		
		public XSObject getComponent(int index) {
			return compPath.get(index);
		}
		
		public int getComponentPathLength() {
			return compPath.size();
		}
		
		public XSObject getComponent() {
			return compPath.peek();
		}
		
		/**
		 * Returns null at depth 0 or 1. With a particle on the stack, this gives the particle
		 * rather than the model group above it.
		 */
		public XSObject getParentComponent() {
			if( compPath.size() >= 2 ) {
				return compPath.get(compPath.size()-2);
			}
			return null;
		}
		
		public boolean containsComponent(XSObject comp) {
			return compPath.contains(comp);
		}
		
		public Node getStep() {
			return stepPath.peek();
		}
		
		/**
		 * Returns null when fewer than two steps are on the stack, so a top-level component gets
		 * no position.
		 */
		public Node getParentStep() {
			if( stepPath.size() >= 2 ) {
				return stepPath.get(stepPath.size()-2);
			}
			return null;
		}
		
		public List<XSObject> getComponentPath() {
			return Collections.unmodifiableList(compPath);
		}
		
		/**
		 * Example: with the steps [type A (global), sequence, element b (global), anonymous type],
		 * the result is "/b/type::0", because the scan from the top finds b first. With no global
		 * step, the result is an empty string.
		 */
		public String getSCD() {
			int startIndex = -1;
			for(int i = stepPath.size()-1; i >= 0; i--) {
				Node stepNode = stepPath.get(i);
				if( stepNode.isGlobal() ) {
					startIndex = i;
					break;
				}
			}
			StringBuffer b = new StringBuffer(stepPath.size() * 40);
			if( startIndex >= 0 ) {
				//start from the innermost global step
				int size = stepPath.size();
				for(int i = startIndex; i < size; i++) {
					Node stepNode = stepPath.get(i);
					String step = createStep(stepNode);
					b.append("/");
					b.append(step);
				}
			} 
			return b.toString();
		}
		
	}
	
	public static interface PathFilter {
		
		/**
		 * 
		 * @param path the path of components in the XSModel 
		 * @param comp the component which match will be estimated
		 * @return true if the component should be included in the SCD,
		 * 	false if it should not
		 */
		public boolean accept(PathContext path, XSObject comp);

	}
	
	/**
	 * Passed to PathFilter.accept while a traversal is in progress. It shows the builder's live
	 * stacks, so its answers change as the traversal moves on.
	 */
	public static interface PathContext {
		/**
		 * @return the path of components from the root of the traversal to the current component
		 */
		public List<XSObject> getComponentPath();

		/**
		 * @return The SCD of the current component, 
		 * or an empty String if the path has no global step
		 */
		public String getSCD();
	}
	
	/**
	 * Collects the model groups with a given compositor into a node set.
	 */
	private static class ModelGroupAxis extends AxisImpl {
		
		/**
		 * Accumulates across calls on one instance, so select creates a fresh instance for each
		 * lookup.
		 */
		private List<XSObject> nodeSet = new ArrayList<XSObject>();
		private short compositor;
		
		public ModelGroupAxis(short compositor) {
			this.compositor = compositor;
		}
		
		public List<XSObject> particle(XSParticle particle, Object param) {
			XSTraverser.traverseParticle(particle, this, param);
			return nodeSet;
		}
		
		public List<XSObject> modelGroupDecl(XSModelGroupDefinition decl, Object param) {
			XSTraverser.apply(decl.getModelGroup(), this, param);
			return nodeSet;
		}
		
		/**
		 * A negative compositor disables filtering. Otherwise only groups with the same compositor
		 * are counted, which makes a position mean "nth sequence" rather than "nth group".
		 */
		public List<XSObject> modelGroup(XSModelGroup group, Object param) {
			if( compositor < 0 ) {
				//no filtering - enough to add the model group
				nodeSet.add(group);
			} else {
				if( group.getCompositor() == compositor ) {
					nodeSet.add(group);
				}
			}
			return nodeSet;
		}
		
	}
	
	/**
	 * Accepts only the given component.
	 */
	public static class SingleComponentFilter implements PathFilter {

		private XSObject component;
		
		public SingleComponentFilter(XSObject component) {
			this.component = component;
		}
		
		public boolean accept(PathContext ctx, XSObject comp) {
			return component.equals(comp);
		}
		
	}
	
	/**
	 * Accepts only the components of the given collection.
	 */
	public static class MultiComponentFilter implements PathFilter {

		private Collection<XSObject> components;
		
		public MultiComponentFilter(Collection<XSObject> components) {
			this.components = components;
		}
		
		public boolean accept(PathContext ctx, XSObject comp) {
			return components.contains(comp);
		}
		
	}
	
	/**
	 * Base axis which selects nothing for every kind of component.
	 */
	private abstract static class AxisImpl implements XSFunction<List<XSObject>, Object> {

		public List<XSObject> annotation(XSAnnotation ann, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> attributeDecl(XSAttributeDeclaration decl, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> attributeGroupDecl(XSAttributeGroupDefinition decl, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> attributeUse(XSAttributeUse use, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> complexType(XSComplexTypeDefinition type, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> elementDecl(XSElementDeclaration decl, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> facet(XSFacet facet, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> identityConstraint(XSIDCDefinition decl, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> modelGroup(XSModelGroup group, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> modelGroupDecl(XSModelGroupDefinition decl, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> notation(XSNotationDeclaration notation, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> particle(XSParticle particle, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> schema(XSNamespaceItem schema, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> simpleType(XSSimpleTypeDefinition type, Object param) {
			return Collections.emptyList();
		}
		public List<XSObject> wildcard(XSWildcard wc, Object param) {
			return Collections.emptyList();
		}
		
	}

	private NamespaceContext nsCtx;
	private Map<XSObject, String> scdMap;
	private Map<String, XSObject> scdReverseMap;
	private PathFilter filter;
	private PathContextImpl pathCtx;
	
	/**
	 * A null filter accepts every component. The builder keeps its maps and path stacks across
	 * calls, so one instance is not safe for concurrent use. Repeated builds add to the same maps.
	 */
	public SCDBuilder(NamespaceContext nsCtx, PathFilter filter) {
		this.nsCtx = nsCtx;
		this.filter = filter;
		this.scdMap = new HashMap<XSObject, String>();
		this.scdReverseMap = new HashMap<String, XSObject>();
		this.pathCtx = new PathContextImpl();
	}
	
	public Map<XSObject, String> buildSCDMap(XSModel model) {
		processModel(model);
		return getSCDMap();
	}
	
	public Map<XSObject, String> buildSCDMap(XSObject comp) {
		processComponent(comp);
		return getSCDMap();
	}
	
	public Map<XSObject, String> getSCDMap() {
		return scdMap;
	}
	
	/**
	 * Keyed by SCD text. If two components produce the same SCD, the one mapped last replaces the
	 * earlier one here, while both stay in getSCDMap.
	 */
	public Map<String, XSObject> getComponentMap() {
		return scdReverseMap;
	}
	
	private void processModel(XSModel xsModel) {
		XSNamespaceItemList xsNamespaceItems = xsModel.getNamespaceItems();
		for(int i = 0; i < xsNamespaceItems.getLength(); i++) {
			XSNamespaceItem xsNamespaceItem = xsNamespaceItems.item(i);
			processNamespaceItem(xsNamespaceItem);
		}
	}
	
	/**
	 * Components of other kinds, such as wildcards reached as particle terms, are ignored here
	 * without error.
	 */
	private void processComponent(XSObject comp) {
		switch( comp.getType() ) {
		case XSConstants.ATTRIBUTE_DECLARATION: 
			processAttributeDecl((XSAttributeDeclaration) comp);
			break;
		case XSConstants.ELEMENT_DECLARATION:
			processElementDecl((XSElementDeclaration) comp);
			break;
		case XSConstants.TYPE_DEFINITION: 
			processTypeDef((XSTypeDefinition) comp);
			break;
		case XSConstants.ATTRIBUTE_USE:
			processAttributeUse((XSAttributeUse) comp);
			break;
		case XSConstants.ATTRIBUTE_GROUP:
			processAttributeGroupDecl((XSAttributeGroupDefinition) comp);
			break;
		case XSConstants.MODEL_GROUP_DEFINITION:
			processModelGroupDecl((XSModelGroupDefinition) comp);
			break;
		case XSConstants.MODEL_GROUP:
			processModelGroup((XSModelGroup) comp);
			break;
		case XSConstants.PARTICLE:
			processParticle((XSParticle) comp);
			break;
		}
	}
	
	/**
	 * Named types are processed first. Anonymous types and groups nested inside them are then
	 * mapped under their type, and later visits from elements find them already in scdMap and skip
	 * them.
	 */
	private void processNamespaceItem(XSNamespaceItem namespaceItem) {
		XSNamedMap types = namespaceItem.getComponents(XSConstants.TYPE_DEFINITION);
		for(int i = 0; i < types.getLength(); i++) {
			XSTypeDefinition type = (XSTypeDefinition) types.item(i);
			processTypeDef(type);
		}
		XSNamedMap elements = namespaceItem.getComponents(XSConstants.ELEMENT_DECLARATION);
		for(int i = 0; i < elements.getLength(); i++) {
			XSElementDeclaration decl = (XSElementDeclaration) elements.item(i);
			processElementDecl(decl);
		}
		XSNamedMap groups = namespaceItem.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
		for(int i = 0; i < groups.getLength(); i++) {
			XSModelGroupDefinition group = (XSModelGroupDefinition) groups.item(i);
			processModelGroupDecl(group);
		}
		XSNamedMap attrGroups = namespaceItem.getComponents(XSConstants.ATTRIBUTE_GROUP);
		for(int i = 0; i < attrGroups.getLength(); i++) {
			XSAttributeGroupDefinition attrGroup = (XSAttributeGroupDefinition) attrGroups.item(i);
			processAttributeGroupDecl(attrGroup);
		}
		XSNamedMap attrs = namespaceItem.getComponents(XSConstants.ATTRIBUTE_DECLARATION);
		for(int i = 0; i < attrs.getLength(); i++) {
			XSAttributeDeclaration attr = (XSAttributeDeclaration) attrs.item(i);
			processAttributeDecl(attr);
		}
	}
	
	/**
	 * Any type that is not a complex type is cast to a simple type.
	 */
	private void processTypeDef(XSTypeDefinition xsType) {
		if( xsType instanceof XSComplexTypeDefinition ) {
			processComplexTypeDef((XSComplexTypeDefinition) xsType);
		} else {
			processSimpleTypeDef((XSSimpleTypeDefinition) xsType);
		}
	}

	/**
	 * The stack check stops recursion through self-referencing content models. The scdMap check
	 * skips types already mapped. Components rejected by the filter never enter scdMap, so they
	 * can be traversed again on each reference.
	 */
	private void processComplexTypeDef(XSComplexTypeDefinition type) {
		//we avoid recursive processing of the same XSComplexType definiton
		if( pathCtx.containsComponent(type) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(type) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(type);

		// An anonymous type is not global. Its SCD runs from the nearest enclosing global step and
		// is written as "type::0".
		Node node = new Node(Axis.TYPE_DEFINITION, type);
		if( type.getAnonymous() == false ) {
			//named types are global
			node.setGlobal(true);
		}
		pathCtx.pushStep(node);
		
		//content model of the complex type
		XSParticle particle = type.getParticle();
		if( particle != null ) {
			processParticle(particle);
		}
		XSObjectList attrUses = type.getAttributeUses();
		for(int i = 0; i < attrUses.getLength(); i++) {
			XSAttributeUse attrUse = (XSAttributeUse) attrUses.item(i);
			processAttributeUse(attrUse);
		}
		XSWildcard attrWildcard = type.getAttributeWildcard();
		if( attrWildcard != null ) {
			processWildcard(attrWildcard);
		}
		
		// The mapping is added after the children, with this type's step still on the stack, so
		// getSCD ends at this type.
		if( accept(type) ) {
			addMapping(type, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	private void processSimpleTypeDef(XSSimpleTypeDefinition type) {
		//we avoid recursive processing of the same XSSimpleType definiton
		if( pathCtx.containsComponent(type) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(type) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(type);

		// Facets, list item types and union members are not visited, so only the simple type
		// itself can be mapped.
		Node node = new Node(Axis.TYPE_DEFINITION, type);
		if( type.getAnonymous() == false ) {
			//named types are global
			node.setGlobal(true);
		}
		pathCtx.pushStep(node);
		
		//TODO: add facet, lists, unions processing if needed
		
		if( accept(type) ) {
			addMapping(type, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	private void processElementDecl(XSElementDeclaration decl) {
		//we avoid recursive processing of the same declaration
		if( pathCtx.containsComponent(decl) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(decl) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(decl);

		// Only global-scope element declarations start a path. Local ones hang below their
		// enclosing global step.
		Node node = new Node(Axis.ELEMENT, decl);
		if( decl.getScope() == XSConstants.SCOPE_GLOBAL ) {
			//global
			node.setGlobal(true);
		}
		pathCtx.pushStep(node);

		//get the type of the element
		XSTypeDefinition type = decl.getTypeDefinition();
		// The element's type is visited with the element's step on the stack, so an anonymous type
		// gets an SCD such as "/e/type::0".
		processTypeDef(type);
		
		if( accept(decl) ) {
			addMapping(decl, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	private void processWildcard(XSWildcard wc) {
		//we avoid recursive processing of the same XSWildcard definiton
		if( pathCtx.containsComponent(wc) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(wc) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(wc);

		// The particle is on the component stack but has no step. A wildcard under a particle is
		// therefore an element wildcard, and one under a complex type or attribute group is an
		// attribute wildcard.
		XSObject parentComp = pathCtx.getParentComponent();
		boolean isElementWildcard = parentComp instanceof XSParticle;
		Node node = new Node(isElementWildcard ? Axis.WILDCARD : Axis.ATTRIBUTE_WILDCARD, wc);
		pathCtx.pushStep(node);
		
		if( accept(wc) ) {
			addMapping(wc, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}

	private void processAttributeDecl(XSAttributeDeclaration decl) {
		//we avoid recursive processing of the same declaration
		if( pathCtx.containsComponent(decl) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(decl) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(decl);

		// Attribute declarations reached through attribute uses are local, so their SCD starts at
		// the enclosing global type or attribute group.
		Node node = new Node(Axis.ATTRIBUTE, decl);
		if( decl.getScope() == XSConstants.SCOPE_GLOBAL ) {
			//global
			node.setGlobal(true);
		}
		pathCtx.pushStep(node);

		//get the type of the attribute
		XSTypeDefinition type = decl.getTypeDefinition();
		processTypeDef(type);
		
		if( accept(decl) ) {
			addMapping(decl, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}

	private void processAttributeGroupDecl(XSAttributeGroupDefinition decl) {
		//we avoid recursive processing of the same declaration
		if( pathCtx.containsComponent(decl) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(decl) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(decl);

		Node node = new Node(Axis.ATTRIBUTE_GROUP, decl);
		// Always global, so its attributes' SCDs start at this group.
		node.setGlobal(true);
		pathCtx.pushStep(node);

		XSObjectList attrUses = decl.getAttributeUses();
		for(int i = 0; i < attrUses.getLength(); i++) {
			XSAttributeUse attrUse = (XSAttributeUse) attrUses.item(i);
			processAttributeUse(attrUse);
		}
		XSWildcard attrWildcard = decl.getAttributeWildcard();
		if( attrWildcard != null ) {
			processWildcard(attrWildcard);
		}
		
		if( accept(decl) ) {
			addMapping(decl, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	private void processModelGroupDecl(XSModelGroupDefinition decl) {
		//we avoid recursive processing of the same model group definition
		if( pathCtx.containsComponent(decl) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(decl) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(decl);

		Node node = new Node(Axis.MODEL_GROUP_DECL, decl);
		// Always global, so the SCD of content reached through it starts at this definition.
		node.setGlobal(true);
		pathCtx.pushStep(node);

		//set the position if it is required and possible
		Node parentStep = pathCtx.getParentStep();
		// The position is computed with this node's own axis.
		if( parentStep != null && parentStep.getComponent() instanceof XSModelGroup ) {
			//the parent path is a model group so we can find the position of the node inside
			List<XSObject> nodeSet = select(node.getComponent(), parentStep.getComponent(), node.getAxis());
			int index = nodeSet.indexOf(node.getComponent());
			if( index != -1 ) {
				//the node was found within the node set
				node.setPredicative(true);
				node.setPosition(index+1); //XPath position starts from 1
			}
		}
		
		XSModelGroup modelGroup = decl.getModelGroup();
		XSObjectList particles = modelGroup.getParticles();
		for(int i = 0; i < particles.getLength(); i++) {
			XSParticle particle = (XSParticle) particles.item(i);
			XSTerm term = particle.getTerm();
			// Terms are visited directly rather than as particles, so no particle is put on the
			// component stack here, unlike in processParticle.
			processComponent(term);
		}
		
		if( accept(decl) ) {
			addMapping(decl, pathCtx.getSCD());
		}
		
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	private void processModelGroup(XSModelGroup group) {
		//we avoid recursive processing of the same model group
		if( pathCtx.containsComponent(group) ) return;
		//check if we did process the component, if so return
		if( scdMap.containsKey(group) ) return;
		
		//we do the actual processing
		pathCtx.pushComponent(group);

		// A model group step is never global. Its SCD always begins at an enclosing global type,
		// element or group definition.
		Node node = new Node(Axis.MODEL_GROUP, group);
		pathCtx.pushStep(node);

		//set the position if it is required and possible
		Node parentStep = pathCtx.getParentStep();
		// Example: if the parent group's traversal selects sequences [s1, s2] and this group is
		// s2, the step is written as "sequence[2]". If this group is not found in that list, no
		// position is written.
		if( parentStep != null && parentStep.getComponent() instanceof XSModelGroup ) {
			//the parent path is a model group so we can find the position of the node inside
			List<XSObject> nodeSet = select(node.getComponent(), parentStep.getComponent(), node.getAxis());
			int index = nodeSet.indexOf(node.getComponent());
			if( index != -1 ) {
				//the node was found within the node set
				node.setPredicative(true);
				node.setPosition(index+1); //XPath position starts from 1
			}
		}

		XSObjectList particles = group.getParticles();
		for(int i = 0; i < particles.getLength(); i++) {
			XSParticle particle = (XSParticle) particles.item(i);
			XSTerm term = particle.getTerm();
			processComponent(term);
		}
		
		if( accept(group) ) {
			addMapping(group, pathCtx.getSCD());
		}
		pathCtx.popStep();
		pathCtx.popComponent();
	}
	
	/**
	 * Only a component is pushed, not a step, so the particle never appears in the SCD and is
	 * never mapped.
	 */
	private void processParticle(XSParticle particle) {
		//we do the actual processing
		pathCtx.pushComponent(particle);
		
		XSTerm term = particle.getTerm();
		processComponent(term);
		
		pathCtx.popComponent();
	}

	/**
	 * The attribute use pushes no step, so the declaration's step directly follows the enclosing
	 * type or attribute group step.
	 */
	private void processAttributeUse(XSAttributeUse attrUse) {
		//do the actual processing
		pathCtx.pushComponent(attrUse);
	
		XSAttributeDeclaration decl = attrUse.getAttrDeclaration();
		processComponent(decl);
		
		//we are only delegating to XSAttributeUse.getAttrDeclaration so 
		//do not call pathCtx.pushStep and pathCtx.popStep
		pathCtx.popComponent();
	}

	/**
	 * @param step the step to render
	 * @return the SCD text of a single step
	 */
	private String createStep(Node step) {
		StringBuilder buff = new StringBuilder(40);
		String axis = Node.axisToString(step.getAxis());
		if( axis != null ) {
			//axis is null in the case of element declaration - it is the default one
			buff.append(axis);
		}
		if( step.getAxis() == Axis.ELEMENT ) {
			XSElementDeclaration decl = (XSElementDeclaration) step.getComponent();
			// A null or empty prefix from the namespace context gives an unprefixed name, so names
			// in an unbound namespace are written unqualified.
			String prefix = decl.getNamespace() == null ? null : nsCtx.getPrefix(decl.getNamespace());
			buff
				.append(prefix == null || prefix.length() == 0 ? "" : prefix + ":")
				.append(decl.getName());
		} else if( step.getAxis() == Axis.TYPE_DEFINITION ) {
			XSTypeDefinition decl = (XSTypeDefinition) step.getComponent();
			if( step.isGlobal() ) {
				String prefix = decl.getNamespace() == null ? null : nsCtx.getPrefix(decl.getNamespace());
				buff
					.append(prefix == null || prefix.length() == 0 ? "" : prefix + ":")
					.append(decl.getName());
			} else {
				// "0" stands for an anonymous type, which has no name to write.
				buff.append('0');
			}
		} else if( step.getAxis() == Axis.MODEL_GROUP ) {
			XSModelGroup group = (XSModelGroup) step.getComponent();
			buff.append(Node.compositorToString(group));
			if( step.isPredicative() ) {
				buff.append('[').append(step.getPosition()).append(']');
			}
		} else if( step.getAxis() == Axis.ATTRIBUTE_GROUP ) {
			XSAttributeGroupDefinition group = (XSAttributeGroupDefinition) step.getComponent();
			String prefix = group.getNamespace() == null ? null : nsCtx.getPrefix(group.getNamespace());
			buff
			.append(prefix == null || prefix.length() == 0 ? "" : prefix + ":")
			.append(group.getName());
		} else if( step.getAxis() == Axis.ATTRIBUTE ) {
			XSAttributeDeclaration attr = (XSAttributeDeclaration) step.getComponent();
			String prefix = attr.getNamespace() == null ? null : nsCtx.getPrefix(attr.getNamespace());
			buff
			.append(prefix == null || prefix.length() == 0 ? "" : prefix + ":")
			.append(attr.getName());
		} else if( step.getAxis() == Axis.MODEL_GROUP_DECL ) {
			XSModelGroupDefinition group = (XSModelGroupDefinition) step.getComponent();
			String prefix = group.getNamespace() == null ? null : nsCtx.getPrefix(group.getNamespace());
			buff
			.append(prefix == null || prefix.length() == 0 ? "" : prefix + ":")
			.append(group.getName());
		} else if( step.getAxis() == Axis.WILDCARD || step.getAxis() == Axis.ATTRIBUTE_WILDCARD ) {
			// Wildcards have no name, so "0" is written after "any::" or "anyAttribute::".
			buff.append('0');
		}
		return buff.toString();
	}

	private void addMapping(XSObject comp, String scd) {
		scdMap.put(comp, scd);
		scdReverseMap.put(scd, comp);
	}
	
	/**
	 * 
	 * @param comp the component whose predicative position to seek
	 * @param parentComp the parent component which select the node set
	 * @param axis the axis of the component's step
	 * @return the node set selected from the parent component, empty for other axes than MODEL_GROUP
	 */
	private List<XSObject> select(XSObject comp, XSObject parentComp, Axis axis) {
		// Only MODEL_GROUP steps get a node set. For any other axis the result is empty, and the
		// caller's indexOf returns -1.
		List<XSObject> result = Collections.emptyList();
		if( axis == Axis.MODEL_GROUP ) {
			//select the model groups with the same compositor
			XSModelGroup group = (XSModelGroup) comp;
			ModelGroupAxis axisImpl = new ModelGroupAxis(group.getCompositor());
			result = XSTraverser.traverse(parentComp, axisImpl, null);
		}
		return result;
	}

	/**
	 * Returns true when there is no filter, and otherwise returns the filter's answer for the
	 * current path.
	 */
	private boolean accept(XSObject comp) {
		//without a filter everything is accepted
		if( filter != null && (filter == null || filter.accept(pathCtx, comp)) == false ) {
			return false;
		}
		return true;
	}
	
	private boolean isXSDefinedType(XSTypeDefinition xsType) {
		if( XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(xsType.getNamespace()) ) { 
			return true;
		}
		return false;
	}
	
	/**
	 * True only for the XML Schema namespace types named anyType or anySimpleType. A null name
	 * gives false.
	 */
	private boolean isAnyType(XSTypeDefinition xsType) {
		if( isXSDefinedType(xsType) && xsType.getName() != null && 
			(xsType.getName().equals("anyType") || xsType.getName().equals("anySimpleType")) ) {
			return true;
		}
		return false;
	}

}
