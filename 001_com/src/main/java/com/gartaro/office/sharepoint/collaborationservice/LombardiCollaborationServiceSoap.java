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
     * Create a discussion forum.
     */
    public int createDiscussionForum(String siteUrl, String listName, String forumName, String description, String ownerName, String ownerEmail, UnsignedInt maxThreads, UnsignedLong maxReplies) throws RemoteException;

    /**
     * Add a new thread to a discussion forum.
     */
    public int addDiscussionThread(String siteUrl, String listName, String forumId, String title) throws RemoteException;

    /**
     * Add a reply to a discussion thread.
     */
    public int replyToDiscussionThread (String siteUrl, String listName, String discussionId, String message) throws RemoteException;
}
