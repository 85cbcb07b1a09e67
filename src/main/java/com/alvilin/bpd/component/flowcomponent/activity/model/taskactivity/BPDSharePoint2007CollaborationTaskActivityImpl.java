package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.core.config.TWConfiguration;

import org.apache.log4j.Logger;

/**
 * Task activity implementation for a business process diagram.
 * Uses a SharePoint 2007 compatible backend for collaboration.
 */
public class BPDSharePoint2007CollaborationTaskActivityImpl extends BPDSharePoint2007CollaborationTaskActivityImplAG
        implements BPDSharePoint2007CollaborationTaskActivity
{
  private static final Logger log = Logger.getLogger(BPDSharePoint2007CollaborationTaskActivityImpl.class);

  /**
   * element name constants
   */
  public static final String ELEMENT_NAME = "SharePoint2007CollaborationTaskActivity";

  // constructor
  /**
   * Creates a new sharepoint task activity, with forum defaults taken from the configuration.
   *
   * @param id the activity id
   * @param activity The activity implementation class
   */
  public BPDSharePoint2007CollaborationTaskActivityImpl(BPDObjectIdImpl id, BPDActivityImpl activity)
  {
    super(id, activity);
    // Forum defaults are read from the global configuration every time an instance is created, so
    // any value later loaded from XML or set afterwards overrides them.
    TWConfiguration tw = TWConfiguration.getInstance();
    setForumName(tw.getCommon().getOffice().getSharepoint().getDefaultForumName());
    setThreadTitle(tw.getCommon().getOffice().getSharepoint().getDefaultForumThreadTitle());
    setThreadDescription(tw.getCommon().getOffice().getSharepoint().getDefaultForumMessage());
  }

  public String getElementName()
  {
    return ELEMENT_NAME;
  }

  public Integer getType()
  {
    // Fixed type code for SharePoint collaboration activities.
    return 6;
  }

  public boolean isExternalActivity()
  {
    // Always treated as an external activity.
    return true;
  }
}
