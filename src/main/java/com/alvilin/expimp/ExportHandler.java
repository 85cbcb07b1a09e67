package com.alvilin.expimp;

import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.ExportablePO;

import org.jdom.Element;

/**
 * Converts a root persistent object to XML, either from an instance already loaded or from its ID.
 */
public interface ExportHandler<T extends POType<T>, P extends AbstractRootPO<T> & ExportablePO> {
  Element export(P po) throws ExportImportException;

  /**
   * The object of this ID will be exported.
   *
   * @param ID the ID of the object to be exported.
   * @return the exported object in XML form.
   */
  Element export(ID<T> ID) throws ExportImportException;
}
