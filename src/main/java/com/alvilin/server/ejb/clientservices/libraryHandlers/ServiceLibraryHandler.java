/*
 * Builds service (TWProcess) tree elements from version summaries and gives the versioned base
 * handler the process factory and PO type. createTreeElement starts from default values and
 * overwrites them from the summary XML. It reads the tracking flag, the numeric service type, an
 * optional exposed participant with its exposed service type, one parameter for each param child
 * and one end state for each endState child. Everything it collects goes into a single
 * TWTreeProcessElement constructor, so a failure anywhere in parsing stops the whole element.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.util.List;

import org.jdom.Element;

public class ServiceLibraryHandler extends VersionedLibraryHandler<POType.TWProcess, TWProcess>
{

  protected AbstractLibraryPOFactory<POType.TWProcess, TWProcess> getFactory()
  {
    return TWProcessFactory.getInstance();
  }

  public POType.TWProcess getPOType()
  {
    return POType.TWProcess;
  }
  
  protected TWTreeElement<POType.TWProcess> createTreeElement(POVersionSummary<POType.TWProcess> versionSummary)
  throws AlraNoException
  {
    // These defaults apply when the XML is null or empty: regular service type, not tracked, not
    // exposed, and no parameters or end states.
    boolean isUseInUca = false;
    BigDecimal processType = TWProcess.ServiceType.REGULAR.getType();
    boolean isTrackingEnabled = false;
    
    List<TWTreeProcessElement.TWTreeProcessParameter> params = CollectionsFactory.newArrayList(5);
    Reference<POType.Participant> exposedParticipantRef = null;
    int exposedType = TWProcess.ExposedType.NOT_EXPOSED.getDbValue();  
    List<EndState> endStates = CollectionsFactory.newArrayList();
    
    String xmlString = versionSummary.getXml();
    if ( (xmlString != null) && (! "".equals(xmlString)) )
    {
      try
      {
        Element xml = XMLUtilities.stringToElement(xmlString);
        
        // parseBoolean gives true only for the text true in any letter case; a missing tracked
        // attribute is read as null and so becomes false.
        isTrackingEnabled = Boolean.parseBoolean(xml.getAttributeValue("tracked"));
        
        // Unlike tracked, the type attribute is required. If it is missing or not numeric, the
        // whole element fails with a AlraNoException.
        processType = BigDecimal.valueOf( Long.parseLong( xml.getAttributeValue( "type" ) ) );
        
        String ref = xml.getAttributeValue("exposedParticipantRef");
        if (ref != null)
        {
          exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));
          // exposedServiceType is read only when a participant reference exists. In that case it
          // is required, since parseInt fails on a missing or non-numeric value and the error is
          // wrapped below.
          exposedType = Integer.parseInt(xml.getAttributeValue("exposedServiceType"));
        }
        
        List<Element> xmlParams = (List<Element>)xml.getChildren( "param" );
        // Parameters keep the document order of the param children. Each one needs a numeric type;
        // name, desc and defaultValue may be missing and then stay null, and hasDefault and
        // isArray default to false.
        for( Element xmlParam : xmlParams )
        {
          String name = xmlParam.getAttributeValue( "name" );
          String desc = xmlParam.getAttributeValue( "desc" );
          BigDecimal type = BigDecimal.valueOf( Long.parseLong( xmlParam.getAttributeValue( "type" ) ) );
          // id and classId are decoded from their external string forms and narrowed to the
          // parameter ID type and the class reference type.
          ID<POType.ProcessParameter> id = POType.ProcessParameter.cast( ID.fromExternalString( xmlParam.getAttributeValue( "id" ) ) );
          Reference<POType.TWClass> classRef = POType.TWClass.cast( Reference.fromExternalString( xmlParam.getAttributeValue( "classId" ) ) );
          boolean hasDefault = Boolean.parseBoolean( xmlParam.getAttributeValue( "hasDefault" ) );
          boolean isArray = Boolean.parseBoolean( xmlParam.getAttributeValue( "isArray" ) );
          String defaultVal = xmlParam.getAttributeValue( "defaultValue" );
          
          TWTreeProcessElement.TWTreeProcessParameter param = new TWTreeProcessElement.TWTreeProcessParameter( 
            VersionedAccess.get().getThreadVersioningContext(), 
            name, desc, type, id, classRef, hasDefault, isArray, defaultVal );
          params.add( param );
        }
        
        List<Element> xmlEndStates = (List<Element>)xml.getChildren( "endState" );
        for( Element es : xmlEndStates )
        {
          String name = es.getAttributeValue( "name" );
          String guid = es.getAttributeValue( "guid" );
          
          // EndState takes the guid first and the name second, the reverse of the order in which
          // they are read.
          endStates.add( new EndState( guid, name ) ) ;
        }
        
      }
      catch (Exception e)
      {
        throw AlraNoException.asAlraNoException(e);
      }
    }
    
    return (TWTreeElement<POType.TWProcess>)new TWTreeProcessElement(VersionedAccess.get().getThreadVersioningContext(), 
        versionSummary.getId(), versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), 
        processType, 
        versionSummary.getGuid(), 
        null, null,
        isTrackingEnabled, 
        params, 
        exposedParticipantRef,
        exposedType, 
        versionSummary.getValidationErrors(),
        versionSummary.getLastModified(),
        versionSummary.getLastModifiedBy(),
        endStates
    );
  }

}
