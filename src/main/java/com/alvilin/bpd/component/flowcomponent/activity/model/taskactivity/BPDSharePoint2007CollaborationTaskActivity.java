package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.client.persistence.common.POType;

/**
 * Interface for a sharepoint call task activity in a business process
 * diagram. Specifies that the activity has a SharePoint 2007 compatible
 * collaboration backend.
 */
public interface BPDSharePoint2007CollaborationTaskActivity
        extends BPDViewTaskActivity<POType.TWProcess, POType.ProcessParameter>
{
  /**
   * Invitee list for the collaboration.
   */
  String getInviteeList();

  /**
   * Forum, thread title and description start from the configured defaults set in the constructor.
   */
  String getForumName();

  String getThreadTitle();

  String getThreadDescription();
}
