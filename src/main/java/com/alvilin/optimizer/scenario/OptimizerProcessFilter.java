/*
 * Base process filter holding one diagram id. It fires property change events on set, exposes the
 * id by property name, writes it to XML, and compares filters by that id.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;

import org.jdom.Element;

public class OptimizerProcessFilter extends TWModelObjectImpl {

  private static final long serialVersionUID = 2014530920625939066L;

  private static final String PROPERTY_BPD_ID = "bpdId";

  protected static final String TAG_BPD_ID = "bpdId";

  private ID<POType.BPD> bpdId;

  public ID<POType.BPD> getBpdId() {
    return bpdId;
  }

  public void setBpdId(final ID<POType.BPD> value) {
    final ID<POType.BPD> oldValue = bpdId;

    bpdId = value;
    firePropertyChange(PROPERTY_BPD_ID, oldValue, value);
  }

  @Override
  public Object getPropertyValue(final String propertyName) {
    if (PROPERTY_BPD_ID.equals(propertyName)) {
      return getBpdId();
    } else {
      return super.getPropertyValue(propertyName);
    }
  }

  @Override
  public Collection<String> getPropertyNames() {
    final Collection<String> rc = super.getPropertyNames();
    rc.add(PROPERTY_BPD_ID);
    return rc;
  }

  public void toXML(Element parent) {
    parent.addContent(ExportImportUtil.exportToElement(TAG_BPD_ID, bpdId));
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof OptimizerProcessFilter) {
      final OptimizerProcessFilter other = (OptimizerProcessFilter) obj;

      // Equality rests only on the diagram id. Through instanceof, a HistoricalProcessFilter
      // equals a base filter with the same id, and its parent is ignored.
      return getBpdId().equals(other.getBpdId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    final ID<POType.BPD> id = getBpdId();
    // A null id hashes to zero; otherwise the hash follows the id, so equal filters hash alike.
    return id == null ? 0 : id.hashCode();
  }

}
