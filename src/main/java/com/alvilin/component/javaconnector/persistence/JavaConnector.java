package com.alvilin.component.javaconnector.persistence;

import com.alvilin.client.persistence.ReflectionConnectorConfiguration;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.javaconnector.persistence.autogen.JavaConnectorAutoGen;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.server.eai.core.JavaConnectorConfiguration;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Persistent Java connector component whose XML definition is parsed lazily and cached; script
 * caches are transient and rebuilt after deserialization.
 */
public class JavaConnector extends JavaConnectorAutoGen {

  private static final Logger logCat = Logger.getLogger(JavaConnector.class);

  private Element connectorDefinition;
  private transient String parsedDefinition;
  private ReflectionConnectorConfiguration config;

  private transient ScriptCache parameterMappingExpressionCache;

  private transient ScriptCache cachedScripts = new ScriptCache();


  public static final String END_STATE_ID = "Out";
  /**
   * Resolved once at class load from the configured "JavaConnector" component, so a missing
   * component or parameter fails class initialization rather than a later call.
   */
  public static final String END_STATE_LABEL = TWConfiguration.getInstance().getCommon().getProcessItemComponents().getComponentByName("JavaConnector").getParameterValue("EndStateName");

  /**
   * Default constructor, sets the definition from a default configuration
   */
  public JavaConnector() {
    // Every new instance starts with the default configuration serialized as its definition;
    // callers that copy or load a definition overwrite it afterwards.
    JavaConnectorConfiguration c = new JavaConnectorConfiguration();
    setDefinition(XMLUtilities.getXMLAsString(c.toXML(), false, false, true));
  }


  /**
   * This method should return a new object of the same type with identical properties assigned.
   * The component that is returned should be a transient component that is not connected to Hibernate.
   *
   * @return
   * @throws AlraNoException
   */
  public TWComponentPO cloneTWComponentPO() throws AlraNoException {
    // Unlike clonePO, the clone does not carry attachedProcessRef over, and it gets a fresh GUID
    // so it never shares identity with the source.
    JavaConnector or = new JavaConnector();
    or.setVersioningContext(getVersioningContext());
    or.setDefinition(definition);
    or.setGuid(GUID.generateGUID());
    or.setVersionId(versionId);
    or.setLastModified(lastModified);
    or.setLastModifiedByUserId(lastModifiedByUserId);
    // Record state 1 marks the copy as a new transient object rather than one loaded from storage.
    or.setRecordState(1);
    return or;
  }

  /**
   * Returns a DOM Element for the definition XML property
   * @return An {@link org.jdom.Element} from the definition
   * @throws org.jdom.JDOMException thrown by JDOM utilities when attempting to parse the definiton
   */
  public synchronized Element getDefinitionAsElement() throws JDOMException {
    // Guarded so the definition string, which may be large, is only concatenated when debug
    // logging is on.
    if (logCat.isDebugEnabled()) {
      logCat.debug("getDefinitionAsElement(), definition = " + getDefinition());
    }
    // The parsed element is cached together with the definition it came from, and is parsed again
    // when a later setDefinition or setDef changes the definition.
    String def = getDefinition();
    if (connectorDefinition == null || (def != parsedDefinition && (def == null || !def.equals(parsedDefinition)))) {
      StringReader reader = new StringReader(def);
      SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
      // A malformed or null definition surfaces as JDOMException or a failure in the reader, and
      // nothing is cached, so the next call tries again.
      try {
        connectorDefinition = builder.build(reader).getRootElement();
        parsedDefinition = def;
      } catch (java.io.IOException e) {
        throw new JDOMException(e.getMessage(), e);
      }
    }
    return connectorDefinition;
  }

  /**
   * Always false: this component reports no required fields as filled.
   */
  public boolean requiredFieldsFilled() {
    // if there are required fields, then you should check them and return false if they are
    // not filled in
    return false;
  }

  public BigDecimal getParentType() {
    return null;
  }

  /**
   * The name of this componentPO.
   *
   * @return
   */
  public static String getComponentName() {
    return "JavaConnector";
  }

  /**
   * Always reports no update, so updateExternalDependencies never changes attachedProcessRef for
   * this type.
   */
  protected boolean updateDependencyAttachedProcessRef(Map<Reference, Reference> dependencyUpdates, Reference id) {
    return false;
  }

  /**
   * Assigns the field directly, skipping firePropertyChange, so the change is not recorded as a
   * modified property.
   */
  public void setDef(String def) {
    this.definition = def;
  }

  /**
   * A Java connector has exactly one exit, identified by END_STATE_ID and labelled from
   * configuration.
   */
  public List<EndState> getEndStates() throws AlraNoException {
    return Arrays.asList(new EndState(END_STATE_ID, END_STATE_LABEL));
  }
  /**
   * Get the cache to use to find parameter mapping expressions, creating it if needed.
   * @return ScriptCache
   */
  public ScriptCache getParameterMappingExpressionCache() {
    // Lazy creation covers instances whose transient field was never set, such as ones built
    // without readObject.
    if (parameterMappingExpressionCache == null)
      parameterMappingExpressionCache = new ScriptCache();
    return parameterMappingExpressionCache;
  }

  public ScriptCache getCachedScripts() {
    return cachedScripts;
  }

  /**
   * Transient caches are null after default deserialization, so both are recreated here;
   * cachedScripts has no lazy getter and would otherwise return null.
   */
  private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, IOException {
    // the transient fields won't be set by default, so set them here
    ois.defaultReadObject();
    cachedScripts = new ScriptCache();
    parameterMappingExpressionCache = new ScriptCache();
  }

}
