/*
 * Holds a web service connector component whose SOAP connector settings are kept as an XML
 * definition string. A new instance starts from the XML of a default configuration.
 * getConnectorConfig parses that string through getDefinitionAsElement. Both methods reuse
 * transient cached results until getDefinition returns a different string than the one last
 * parsed. The component reports one end state and can be copied under a new GUID.
 */
package com.alvilin.component.wsconnector.persistence;

import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.wsconnector.persistence.autogen.WSConnectorAutoGen;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Business logic for the web service connector component.
 */
public class WSConnector extends WSConnectorAutoGen {

  private static Logger logger = Logger.getLogger(WSConnector.class);

  public static final String END_STATE_ID = "Out";
  /**
   * Resolved once when the class loads, from the "EndStateName" parameter of the "WSConnector"
   * component entry in the AlraNo configuration.
   */
  public static final String END_STATE_LABEL =
      TWConfiguration.getInstance().getCommon().getProcessItemComponents().
          getComponentByName("WSConnector").
          getParameterValue("EndStateName");

  /**
   * Last parsed root element, reused by getDefinitionAsElement while the definition is unchanged.
   */
  private transient Element connectorDefinition;
  /**
   * The definition string that connectorDefinition was parsed from; comparing it with
   * getDefinition decides whether both caches are stale.
   */
  private transient String parsedDefinition;
  /**
   * Configuration built from connectorDefinition; it is cleared whenever the definition is
   * reparsed, so getConnectorConfig builds it again.
   */
  private transient SOAPConnectorConfiguration connectorConfig;

  /**
   * Seeds the definition with the serialized XML of a default SOAPConnectorConfiguration whose
   * root element is renamed to config.
   */
  public WSConnector() {
    try {
      SOAPConnectorConfiguration config = new SOAPConnectorConfiguration();
      Element configElement = config.toXML();
      configElement.setName("config");
      String def = XMLUtilities.getXMLAsString(configElement, true, true, true);
      this.setDefinition(def);
    }
    catch (AlraNoException e) {
      logger.error(e.getMessage());
      // A constructor cannot throw the checked AlraNoException, so it is rethrown unchecked.
      throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    }
  }

  protected boolean updateDependencyAttachedProcessRef(Map<Reference, Reference> dependencyUpdates, Reference newValue) {
    // Updates to the attached process reference are not applied.
    return false;
  }

  public TWComponentPO cloneTWComponentPO() throws AlraNoException {
    // The default definition set by the constructor is replaced below by this instance's
    // definition, and a new GUID keeps the copy distinct from its source.
    WSConnector cloning = new WSConnector();
    cloning.setVersioningContext(getVersioningContext());
    cloning.setDefinition(definition);
    cloning.setGuid(GUID.generateGUID());
    cloning.setVersionId(versionId);
    cloning.setLastModified(lastModified);
    cloning.setLastModifiedByUserId(lastModifiedByUserId);
    cloning.setRecordState(1);
    return cloning;
  }

  public List<EndState> getEndStates() throws AlraNoException {
    // The only end state pairs the fixed id Out with the label read from configuration.
    return Arrays.asList(new EndState(END_STATE_ID, END_STATE_LABEL));
  }

  public boolean requiredFieldsFilled() {
    return false;
  }

  /**
   * Parsed and cached until the definition changes. Any parse failure surfaces as
   * AlraNoException.
   */
  public SOAPConnectorConfiguration getConnectorConfig() throws AlraNoException {
    if (connectorConfig == null || parsedDefinition != getDefinition()) {
      try {
        // If the definition changed, this call reparses it and nulls connectorConfig, so the next
        // line must come after it to set a fresh value.
        Element element = getDefinitionAsElement();
        connectorConfig = (SOAPConnectorConfiguration) SOAPConnectorConfiguration.valueOf(element);
      }
      catch (Exception e) {
        throw AlraNoException.asAlraNoException(e);
      }
    }
    return connectorConfig;
  }

  public Element getDefinitionAsElement() throws Exception {
    if (logger.isDebugEnabled()) {
      logger.debug("getDefinitinAsElement() , definition = " + this.getDefinition());
    }
    // Cached until the definition changes; transient, so it is rebuilt after deserialization.
    if (connectorDefinition == null || parsedDefinition != this.getDefinition()) {
      StringReader reader = new StringReader(this.getDefinition());
      SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
      connectorDefinition = builder.build(reader).getRootElement();
      // Recording the string parsed here lets both getters skip reparsing on later calls.
      parsedDefinition = this.getDefinition();
      // Dropping the old configuration makes getConnectorConfig build a new one from the new
      // element.
      connectorConfig = null;
    }
    return connectorDefinition;
  }
}
