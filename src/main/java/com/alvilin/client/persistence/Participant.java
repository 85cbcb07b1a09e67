/*
 * Holds a participant's definition, whose type-specific data is either an organization expression
 * or a list of standard members, on top of the generated base. Two XML paths exist: loadXML and
 * saveXML read and write that data directly on a given element with no export context and through
 * the event-firing setters, while export and overlay nest it under named child tags and assign the
 * fields directly. Dependency scanning and external reference updates pass through to the
 * expression, and clonePO copies either the members or the expression. The definition type, stored
 * as a BigDecimal, selects which data applies.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ParticipantAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Participant extends ParticipantAutoGen
{
  /**
   * Cost used when none is given: set by the constructor and again by overlay when the element has
   * no cost child.
   */
  private final static BigDecimal DEFAULT_COST = BigDecimal.valueOf( 10 );

  public Participant()
  {
    cost = DEFAULT_COST;
  }

  // loads the XML that holds the definition-type specific data
  public void loadXML( org.jdom.Element data ) throws ExportImportException
  {
    // A missing definition type counts as PARTICIPANT_TYPE_USERS, which, like group and system,
    // has no case below, so nothing is loaded for it.
    int type = getDefinitionType() != null ? getDefinitionType().intValue() : PARTICIPANT_TYPE_USERS;
    switch ( type )
    {
    case PARTICIPANT_TYPE_ORGANIZATION_EXPRESSION:
    {
      // An absent element, or one with no attributes, clears the expression instead of building an
      // empty one.
      if ( data != null && !data.getAttributes().isEmpty() )
      {
        OrganizationExpression expr = new OrganizationExpression();
        // The expression is built and filled before being set, so a single property change event
        // carries the complete expression.
        expr.overlay( null, data );
        setOrganizationExpression( expr );
      }else
      {
        setOrganizationExpression( null );
      }
    }
    break;
    case PARTICIPANT_TYPE_STANDARD_MEMBERS:
    {
      List<ParticipantMember> members = new ArrayList<ParticipantMember>();
      // Unlike the expression case, data must be non-null here, since getChildren is called on it
      // directly; only children with the standardMember tag are read, in document order.
      List<org.jdom.Element> elements = ( List<org.jdom.Element> )data.getChildren( TAG_STANDARD_MEMBER );
      for ( org.jdom.Element element : elements )
      {
        ParticipantMember member = new ParticipantMember();
        member.overlay( null, element );
        members.add( member );
      }
      // The loaded list replaces any existing members rather than merging with them.
      setStandardMembers( members );
    }
    break;
    }
  }

  // saves the definition-type specific data as XML
  public void saveXML( org.jdom.Element data ) throws ExportImportException
  {
    // Same null-to-users default as loadXML, so a participant without a type writes nothing.
    int type = getDefinitionType() != null ? getDefinitionType().intValue() : PARTICIPANT_TYPE_USERS;
    switch ( type )
    {
    case PARTICIPANT_TYPE_ORGANIZATION_EXPRESSION:
    {
      OrganizationExpression expr = getOrganizationExpression();
      // The expression writes into data itself rather than into a child element, which is the
      // layout loadXML reads back.
      if ( expr != null )
        expr.export( null, data );
    }
    break;
    case PARTICIPANT_TYPE_STANDARD_MEMBERS:
    {
      List<ParticipantMember> members = getStandardMembers();
      // Each member gets its own standardMember child of data, matching what loadXML collects.
      if ( members != null )
      {
        for ( ParticipantMember member : members )
        {
          org.jdom.Element memElement = new org.jdom.Element( TAG_STANDARD_MEMBER );
          member.export( null, memElement );
          data.addContent( memElement );
        }
      }
    }
    break;
    }
  }

  public final static String PROPERTY_ORGANIZATION_EXPRESSION = "organizationExpression";
  public final static String PROPERTY_STANDARD_MEMBERS = "standardMembers";
  private final static String TAG_ORGANIZATION_EXPRESSION = "organizationExpression";
  private final static String TAG_STANDARD_MEMBERS = "standardMembers";
  private final static String TAG_STANDARD_MEMBER = "standardMember";


  /**
   * Values of the definition type; loadXML, saveXML and the isDefinedAs methods compare against
   * these through intValue.
   */
  public final static int PARTICIPANT_TYPE_USERS = 0;
  public final static int PARTICIPANT_TYPE_GROUP = 1;
  public final static int PARTICIPANT_TYPE_ORGANIZATION_EXPRESSION = 2;
  public final static int PARTICIPANT_TYPE_STANDARD_MEMBERS = 3;
  public final static int PARTICIPANT_TYPE_SYSTEM = 4;
  /**
   * Capacity type values; overlay falls back to the estimated type when none is set.
   */
  public final static int SIMULATION_CAPACITY_TYPE_ESTIMATED = 1;
  public final static int SIMULATION_CAPACITY_TYPE_PROVIDER = 2;

  private OrganizationExpression organizationExpression;
  private List<ParticipantMember> standardMembers;

  public Collection<String> getPropertyNames()
  {
    Collection<String> result = super.getPropertyNames();
    result.add( PROPERTY_ORGANIZATION_EXPRESSION );
    result.add( PROPERTY_STANDARD_MEMBERS );
    return result;
  }

  public Object getPropertyValue( String propertyName )
  {
    // propertyName must be non-null, since equals is called on it.
    if ( propertyName.equals( PROPERTY_ORGANIZATION_EXPRESSION ) )
      return organizationExpression;
    if ( propertyName.equals( PROPERTY_STANDARD_MEMBERS ) )
      return standardMembers;
    return super.getPropertyValue( propertyName );
  }

  /** Standard export code */
  public void export( org.jdom.Element element, ExportImportContext exportImportContext ) throws ExportImportException
  {
    super.export( element, exportImportContext );

    // The expression goes under its own child tag, added to element before being filled.
    if ( organizationExpression != null )
    {
      org.jdom.Element orgExprElement = new org.jdom.Element( TAG_ORGANIZATION_EXPRESSION );
      element.addContent( orgExprElement );
      organizationExpression.export( exportImportContext, orgExprElement );
    }

    // Members are wrapped in one standardMembers element with a standardMember child each, the
    // shape overlay reads back.
    if ( standardMembers != null )
    {
      org.jdom.Element stdMemElement = new org.jdom.Element( TAG_STANDARD_MEMBERS );
      element.addContent( stdMemElement );
      for ( ParticipantMember member : standardMembers )
      {
        org.jdom.Element memElement = new org.jdom.Element( TAG_STANDARD_MEMBER );
        member.export( exportImportContext, memElement );
        stdMemElement.addContent( memElement );
      }
    }
  }

  public void overlay( org.jdom.Element element, ExportImportContext exportImportContext ) throws ExportImportException
  {
    super.overlay( element, exportImportContext );
    // With a cost child the value is parsed from it; without one the default of 10 is restored, so
    // an archive lacking cost resets any earlier value.
    if ( element.getChild( "cost" ) != null )
      setCost( ExportImportUtil.getBigDecimal( ExportImportUtil.getChildElement( element, "cost" ) ) );
    else
      setCost( DEFAULT_COST );

    // default when the element has no capacity type
    if ( getCapacityType() == null )
    {
      // The int argument boxes to Integer and so selects the Integer overload below, which
      // converts it to BigDecimal.
      setCapacityType(SIMULATION_CAPACITY_TYPE_ESTIMATED);
    }

    org.jdom.Element orgExprElement = element.getChild( TAG_ORGANIZATION_EXPRESSION );
    // Only a present child replaces the field, and it is assigned directly without a property
    // change event; an absent child leaves the current expression as it was.
    if ( orgExprElement != null )
    {
      organizationExpression = new OrganizationExpression();
      organizationExpression.overlay( exportImportContext, orgExprElement );
    }

    org.jdom.Element stdMemElement = element.getChild( TAG_STANDARD_MEMBERS );
    if ( stdMemElement != null )
    {
      // A fresh list is built, so members read from the element replace rather than extend the old
      // list.
      standardMembers = new ArrayList<ParticipantMember>();
      List<org.jdom.Element> elements  = ( List<org.jdom.Element> )stdMemElement.getChildren( TAG_STANDARD_MEMBER );
      for ( org.jdom.Element memElement : elements )
      {
        ParticipantMember member = new ParticipantMember();
        member.overlay( exportImportContext, memElement );
        standardMembers.add( member );
      }
    }
  }

  @Override
  public void internalFindDependencies( ID sourceId, String location, List<PODependency> l )
  {
    super.internalFindDependencies( sourceId, location, l );

    if ( organizationExpression != null )
    {
      // The expression's dependencies are reported with expression/ appended to the location,
      // keeping them apart from the participant's own.
      organizationExpression.internalFindDependencies( sourceId, location + "expression/", l );
    }
  }

  public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
    boolean rc = super.updateExternalDependencies(dependencyUpdates);

    if (organizationExpression != null) {
      // The non-short-circuit |= lets the expression apply its updates even when the superclass
      // already reported a change; the result is true if either changed anything.
      rc |= organizationExpression.updateExternalDependencies(dependencyUpdates);
    }
    return(rc);
  }


  public OrganizationExpression getOrganizationExpression()
  {
    return organizationExpression;
  }

  public void setOrganizationExpression( OrganizationExpression complexDefinition )
  {
    OrganizationExpression oldValue = organizationExpression;
    organizationExpression = complexDefinition;
    firePropertyChange( PROPERTY_ORGANIZATION_EXPRESSION, oldValue, complexDefinition );
  }

  public List<ParticipantMember> getStandardMembers()
  {
    return standardMembers;
  }

  public void setStandardMembers( List<ParticipantMember> standardMembers )
  {
    List<ParticipantMember> oldValue = this.standardMembers;
    this.standardMembers = standardMembers;
    firePropertyChange( PROPERTY_STANDARD_MEMBERS, oldValue, standardMembers );
  }

  public void setCapacityType( Integer newValue )
  {
    // newValue must be non-null, since intValue is called on it; for example 1 becomes BigDecimal
    // 1.
    super.setCapacityType( BigDecimal.valueOf( newValue.intValue() ) );
  }

  public void setDefinitionType( Integer newValue )
  {
    super.setDefinitionType( BigDecimal.valueOf( newValue.intValue() ) );
  }

  public boolean isDefinedAsOrganizationExpression()
  {
    // Both the type and a present expression are required, so a participant of type 2 without an
    // expression reports false.
    return getDefinitionType() != null && getDefinitionType().intValue() == PARTICIPANT_TYPE_ORGANIZATION_EXPRESSION
           && getOrganizationExpression() != null;
  }

  private boolean addMember( ParticipantMember member )
  {
    // Created lazily so that a clone starting with no list can still gain members; no property
    // change event fires here.
    if ( standardMembers == null )
    {
      standardMembers = new ArrayList<ParticipantMember>();
    }
    return standardMembers.add( member );
  }

  public boolean isDefinedAsStandardMembers()
  {
    return getDefinitionType() != null && getDefinitionType().intValue() == PARTICIPANT_TYPE_STANDARD_MEMBERS;
  }

  public boolean isDefinedAsSystem()
  {
    return getDefinitionType() != null && getDefinitionType().intValue() == PARTICIPANT_TYPE_SYSTEM;
  }

  public AbstractPO clonePO() throws AlraNoException
  {
    Participant clone = ( Participant ) super.clonePO();
    // The branches are exclusive: with a member list each member is cloned and appended to the
    // clone, otherwise the expression, if any, is cloned.
    if ( standardMembers == null )
    {
      if ( getOrganizationExpression() != null )
      {
        clone.setOrganizationExpression( ( OrganizationExpression ) getOrganizationExpression().clone() );
      }
    }
    else
    {
      for ( ParticipantMember member : standardMembers )
      {
        try
        {
          ParticipantMember cloneMember = member.clone();
          clone.addMember( cloneMember );
        }
        catch ( CloneNotSupportedException e )
        {
          // The stack trace is printed and the exception rethrown as a runtime exception, so one
          // member that cannot be cloned ends the whole clone.
          e.printStackTrace();
          throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
        }
      }
    }
    return clone;
  }

}
