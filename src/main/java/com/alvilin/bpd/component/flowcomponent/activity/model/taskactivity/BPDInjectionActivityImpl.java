package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Implementation of an injection activity on a business process diagram.
 */
public class BPDInjectionActivityImpl extends BPDInjectionActivityImplAG implements Serializable, Cloneable, BPDInjectionActivity {

  private static final Logger log = Logger.getLogger(BPDInjectionActivityImpl.class);

  public static final String ELEMENT_NAME = "InjectionActivity";

  // constructor
  /**
   * Creates a new injection activity.
   *
   * @param id the activity id
   * @param activity The activity implementation class
   */
  public BPDInjectionActivityImpl(BPDObjectIdImpl id, BPDActivityImpl activity) {
    super(id, activity);
  }

  public String getElementName() {
    return ELEMENT_NAME;
  }

  public Integer getType() {
    // Fixed type code for injection activities.
    return 8;
  }

  public boolean isExternalActivity() {
    // Injection activities are always treated as external.
    return true;  
  }
}
