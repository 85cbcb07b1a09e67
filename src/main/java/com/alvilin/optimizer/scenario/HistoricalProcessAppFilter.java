/*
 * Process app filter for a historical scenario. It adds a parent scenario link and XML entry
 * points to the project and versioning context held by its base class. The two-argument
 * constructor accepts only a null or snapshot context. Reading from XML sets whatever context
 * string was stored.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportImportUtil;

import org.jdom.Element;

public class HistoricalProcessAppFilter extends OptimizerProcessAppFilter implements Cloneable, XmlSerializable {

  @SuppressWarnings({"UnusedDeclaration"})
  private static final long serialVersionUID = -5202248041522879786L;

  private HistoricalScenario parent;

  public HistoricalProcessAppFilter(final ID<POType.Project> projectId, final VersioningContext context) {
    if(context != null) {
      // Example: a context of any type other than Snapshot is rejected with
      // IllegalArgumentException before either field is set.
      if(context.getType() != VersioningContext.Type.Snapshot) {
        throw new IllegalArgumentException("context must be null or snapshot");
      }
    }
    setProjectId(projectId);
    setVersioningContext(context);
  }

  public HistoricalProcessAppFilter() {
  }

  public HistoricalScenario getParent() {
    return parent;
  }

  public void setParent(HistoricalScenario parent) {
    this.parent = parent;
  }

  public static HistoricalProcessAppFilter fromXML(Element element) {
    HistoricalProcessAppFilter rc = new HistoricalProcessAppFilter();
    rc.fromXMLInternal(element);
    return rc;
  }

  @Override
  public HistoricalProcessAppFilter clone() throws CloneNotSupportedException {
    return (HistoricalProcessAppFilter) super.clone();
  }

  public Element toXmlElement() {
    final Element rc = new Element("historicalProcessFilter");
    toXML(rc);
    return rc;
  }

  public void fromXmlElement(final Element element) throws IllegalAccessException, ClassNotFoundException, InstantiationException {
    fromXMLInternal(element);
  }

  public void fromXMLInternal(Element element) {
    setProjectId(ExportImportUtil.getID(POType.Project, element, TAG_PROJECT_ID));
    String vc = ExportImportUtil.getString(element, TAG_VERSIONING_CONTEXT);
    // A missing context element leaves the versioning context null. This matches toXML, which
    // omits that element when the context is null.
    if (vc != null) {
      setVersioningContext(VersioningContext.fromExternalString(vc));
    }
  }
}
