package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/** Organization expression rule for user attributes */
public class OrganizationExpressionUserAttributeRule extends OrganizationExpressionRule {
	//*******************************************************************************************************************************
  // Public Constants
  //*******************************************************************************************************************************
  /** unique property name for equivalent property in <code>OrganizationExpressionUserAttributeRule</code> bean */
  public static final String PROPERTY_USER_ATTRIBUTE_DEFINITION_REF = "userAttributeDefinitionRef";

  /** unique property name for equivalent property in <code>OrganizationExpressionUserAttributeRule</code> bean */
  public static final String PROPERTY_USER_ATTRIBUTE_COMPARATOR = "userAttributeComparator";

  /** unique property name for equivalent property in <code>OrganizationExpressionUserAttributeRule</code> bean */
  public static final String PROPERTY_VALUE = "value";

  //*******************************************************************************************************************************
  // Tag Constants
  //*******************************************************************************************************************************

  /** tag name for {@link #PROPERTY_USER_ATTRIBUTE_DEFINITION_REF} property */
  public final static String TAG_USER_ATTRIBUTE_DEFINITION_REF = "userAttributeDefinitionRef"; //$NON-NLS-1$

  /** tag name for {@link #PROPERTY_USER_ATTRIBUTE_DEFINITION_REF} property */
  public final static String TAG_USER_ATTRIBUTE_DEFINITION_ID = "userAttributeDefinitionId"; //$NON-NLS-1$
  //*******************************************************************************************************************************
  // Rule Type Constants
  //*******************************************************************************************************************************
  public final static int USER_ATTRIBUTE_COMPARATOR_EQUAL              = 0;
  public final static int USER_ATTRIBUTE_COMPARATOR_LESS_THAN          = 1;
  public final static int USER_ATTRIBUTE_COMPARATOR_GREATER_THAN       = 2;
  public final static int USER_ATTRIBUTE_COMPARATOR_NOT_EQUAL          = 3;
  public final static int USER_ATTRIBUTE_COMPARATOR_GREATER_THAN_EQUAL = 4;
  public final static int USER_ATTRIBUTE_COMPARATOR_LESS_THAN_EQUAL    = 5;
  //*******************************************************************************************************************************
  // Instance Fields
  //*******************************************************************************************************************************
  private Reference<POType.UserAttributeDefinition> userAttributeDefinitionRef;
  /** comparison operator, one of the USER_ATTRIBUTE_COMPARATOR_* constants */
  private int userAttributeComparator;
  private String value;
  public OrganizationExpressionUserAttributeRule() { super(); }

  public int getUserAttributeComparator() { return userAttributeComparator; }
  public void setUserAttributeComparator( int aValue ) {
    int oldValue = this.userAttributeComparator;
    this.userAttributeComparator = aValue;
    firePropertyChange( PROPERTY_USER_ATTRIBUTE_COMPARATOR, oldValue, this.userAttributeComparator );
  }

  public Reference<POType.UserAttributeDefinition> getUserAttributeDefinitionRef() { return userAttributeDefinitionRef; }
  public void setUserAttributeDefinitionRef( Reference<POType.UserAttributeDefinition> aValue ) {
    Reference<POType.UserAttributeDefinition> oldValue = this.userAttributeDefinitionRef;
    this.userAttributeDefinitionRef = aValue;
    firePropertyChange( PROPERTY_USER_ATTRIBUTE_DEFINITION_REF, oldValue, this.userAttributeDefinitionRef );
  }

  public String getValue() {
    return value;
  }

  public void setValue( String aValue ) {
    String oldValue = this.value;
    this.value = aValue;
    firePropertyChange( PROPERTY_VALUE, oldValue, this.value );
  }
  
  /**
   * Extends the superclass list in place, so the three names follow the inherited ones.
   */
  public Collection<String> getPropertyNames() {
    Collection<String> l = super.getPropertyNames();

    l.add( PROPERTY_USER_ATTRIBUTE_DEFINITION_REF  );
    l.add( PROPERTY_USER_ATTRIBUTE_COMPARATOR  );
    l.add( PROPERTY_VALUE  );

    return l;
  }

  /**
   * Standard property getter.
   * @param propertyName name of the property to get
   * @return The property value as some sort of object.
   */
  public Object getPropertyValue( String propertyName ) {
    // Unknown names fall through to the superclass, so this class only answers for its own three
    // properties.
    if ( PROPERTY_USER_ATTRIBUTE_DEFINITION_REF.equals( propertyName ) ) {
      return getUserAttributeDefinitionRef();
    }
    else if ( PROPERTY_USER_ATTRIBUTE_COMPARATOR.equals( propertyName ) ) {
      // The int comparator is returned autoboxed as an Integer.
      return getUserAttributeComparator();
    }
    else if ( PROPERTY_VALUE.equals( propertyName ) ) {
      return getValue();
    }

    return super.getPropertyValue( propertyName );
  }

  /** Get the property validator for property name */
  public TWPropertyValidator getPropertyValidator(String propertyName) {    
    // The comparator is an int but is checked with the numeric validator used for BigDecimal
    // properties.
    if ( PROPERTY_USER_ATTRIBUTE_COMPARATOR.equals( propertyName ) ) {
      return new BigDecimalPropertyValidator();
    } else if ( PROPERTY_VALUE.equals( propertyName ) ) {
      return new StringPropertyValidator();
    }   
    return super.getPropertyValidator( propertyName );
  }
  
  /** export */
  public void export( ExportImportContext exportImportContext, Element root ) {
    super.export(exportImportContext, root);

    // Null value and null reference are simply omitted; overlay then reads them back as null.
    if ( value != null ) {
      root.setAttribute("value", value);
    }
    if ( userAttributeDefinitionRef != null ) {
      root.addContent(ExportImportUtil.exportToElement("userAttributeDefinitionRef", userAttributeDefinitionRef));
    }
    // The comparator is always written, even when it is the default 0 (EQUAL), so a round trip
    // through overlay restores it.
    root.setAttribute("userAttributeComparator", String.valueOf(userAttributeComparator));
  }

  /** overlay */
  public void overlay( ExportImportContext exportImportContext, Element root ) {
  	super.overlay(exportImportContext, root);

    // Overlay replaces value and the reference outright, so a missing attribute or child clears
    // the field rather than keeping the old one.
    this.value = root.getAttributeValue("value");
    this.userAttributeDefinitionRef = ExportImportUtil.getReference( POType.UserAttributeDefinition, root, "userAttributeDefinitionRef");
    if ( userAttributeDefinitionRef == null ) {
    	this.userAttributeDefinitionRef = ExportImportUtil.getReference( POType.UserAttributeDefinition, root, "userAttributeDefinitionId");
    }
    // The comparator is only changed when the attribute is present, so an archive without it keeps
    // the current operator; a non-numeric value throws NumberFormatException.
    String s = root.getAttributeValue("userAttributeComparator");
    // An archive may carry the reference under the older userAttributeDefinitionId tag instead, so
    // that tag is tried when the first yields nothing.
    if ( s != null ) {
      this.userAttributeComparator = Integer.parseInt( s );
    }
  }

  /** Find dependencies */
  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
  	super.internalFindDependencies( sourceId, location, l );

    if (userAttributeDefinitionRef != null) {
      // The location is appended without a separator, so callers pass a location that already ends
      // in one, such as "expression/".
      PODependency dependency = new PODependency( sourceId, location + "userAttributeDefinition", userAttributeDefinitionRef);
      l.add(dependency);
    }
  }

  /**
   * When an object is moved between projects, its dependencies outside the project are updated with the provided
   * map.
   *
   * This method returns true if the dependencies were actually modified.  This allows higher-level methods to
   * trigger other actions in response to dependency updates.
   *
   * Derived classes must override this method and check their references to see if they need to be updated.  If there
   * are changes, the return value must be true.  In most cases, this method must also check the superclass method.
   *
   * @param dependencyUpdates new dependency references
   * @return If dependencies were actually modified, true.  Otherwise, false.
   */
  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean result = super.updateExternalDependencies(dependencyUpdates);

    if (userAttributeDefinitionRef != null) {
    	// The current reference is the lookup key; a matching entry replaces it and marks the
    	// result as changed, while the superclass result is kept.
    	Reference key = userAttributeDefinitionRef;
      if (dependencyUpdates.containsKey(key)) {
      	userAttributeDefinitionRef = POType.UserAttributeDefinition.cast(dependencyUpdates.get(key));
        result = true;
      }
    }
    return result;
  }
  
}
