package com.gartaro.office.sharepoint.collaborationservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;

/**
 * Remote interface of the collaboration service for discussion forums and threads.
 */
public interface LombardiCollaborationServiceSoap extends Remote {

    /**
     * Create the discussion site of a process instance: the workspace site of the template, under
     * the parent site of its template (none when the parent site name is empty), in the language
     * of the lcid. Answers 0, -1 for an invalid site URL, -4 and -5 for an invalid parent and
     * workspace site template.
     */
    public int createDiscussionForum(String siteUrl, String parentSiteName, String parentSiteTemplate, String workspaceSiteName, String workspaceSiteTemplate, String workspaceSiteDescription, UnsignedInt lcid, UnsignedLong instanceId) throws RemoteException;

    /**
     * Add a new thread to a discussion forum.
     */
    public int addDiscussionThread(String siteUrl, String listName, String forumId, String title) throws RemoteException;

    /**
     * Add a reply to a discussion thread.
     */
    public int replyToDiscussionThread (String siteUrl, String listName, String discussionId, String message) throws RemoteException;
}
