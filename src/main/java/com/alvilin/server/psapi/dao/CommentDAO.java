/*
 * Contract for reading comments attached to process instances and for adding comments, either from
 * HTTP request parameters or from explicit values.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.Comments;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public interface CommentDAO {

	public Comments findCommentById(long commentId);
	
	public boolean insertComment(HttpServletRequest req);
	public boolean insertComment(long bpdInstanceId, long userId, Date dateTime, String comment);
	
 	public Collection findCommentByIds(long bpdInstanceId, long userId);
	
}
