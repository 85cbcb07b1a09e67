package com.alvilin.component.common;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Presentable interface defines a set of methods for Components that have
 * reference to Layout editor POType.Layout.
 *
 */
public interface Presentable {

      /**
       * Reference to the layout PO this component is presented with.
       */
      Reference<POType.Layout> getLayoutRef();

      /**
       * Layout data kept in string form alongside the layout reference.
       */
      String getLayoutData();
}
