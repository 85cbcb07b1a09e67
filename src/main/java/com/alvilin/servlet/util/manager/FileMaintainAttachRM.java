/*
 * Handles a task's attachment form: a request must carry zTaskId, and then either uploads one file
 * and links it to that task or unlinks the selected attachments from it. execute picks the branch
 * from whichever submit parameter is present. Both branches read the user's preferences from the
 * session attribute userPreference and hand the work to a task delegate, turning delegate failures
 * into LswServletException.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.TaskAttachment;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.MultipartRequest;
import com.alvilin.utility.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class FileMaintainAttachRM extends RequestManager {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(FileMaintainAttachRM.class.getName());

    /**
     * Fixed key string for this manager, the same for every instance.
     */
    public static String getCacheKey() {
        return "File.MaintainAttach";
    }

    /**
     * Constructor.
     *
     * @param servContext ServletContext for the application
     */
    public FileMaintainAttachRM(ServletContext servContext) {
    }

    @Override
    public Result execute(ServletContext servContext, LswRequestWrapper request, HttpServletResponse response)
            throws LswServletException {
        Result result;
        String zTaskId = request.getParameter("zTaskId");

        if (zTaskId == null) {
            throw new LswServletException(logCat, "No zTaskId parameter");
        } else {
            String zOk = request.getParameter("zOk");
            // zOk is checked before zDelete, so a request carrying both attaches and does not
            // remove; with neither, nothing changes and a Result built from two nulls comes back.
            if (zOk != null) {
                result = executeAttach(servContext, request, zTaskId);
            } else {
                String zDelete = request.getParameter("zDelete");
                if (zDelete != null) {
                    result = executeRemove(servContext, request, zTaskId);
                } else {
                    result = new Result(null, null);
                }
            }
        }
        return result;
    }

    public Result executeAttach(ServletContext servContext, LswRequestWrapper request, String zTaskId)
            throws LswServletException {
        if (logCat.isDebugEnabled()) logCat.debug("executeAttach(...) starting");

        MultipartRequest.FileData fileData = request.getFileData("zFileData");
        File file = fileData.getFile();
        String fileName = file.getName();
        byte[] upload = null;
        try {
            // The whole upload is read into memory as one byte array before the attachment object
            // is built; a read failure becomes an LswServletException.
            upload = FileUtils.readFile(file);
        } catch (IOException ioe) {
            throw new LswServletException(logCat, ioe);
        }
        TaskAttachment ta = new TaskAttachment(fileName, upload, fileData.getContentType());

        try {

            UserPreference userPreference = (UserPreference) request.getRequest().getSession().getAttribute("userPreference");

            // Storing the attachment comes first because it yields the id that the next call needs
            // to link it to the task; each call gets its own delegate from the factory.
            BigDecimal aid = TaskDelegateFactory.getInstance().newInstance().setTaskAttachment(ta, userPreference);

            TaskDelegateFactory.getInstance().newInstance().addTaskAttachment(zTaskId, aid, userPreference);

        } catch (AlraNoException twe) {
            throw new LswServletException(logCat, "executeAttach(...)", twe);
        }

        return new Result(null, null);
    }

    public Result executeRemove(ServletContext servContext, LswRequestWrapper request, String zTaskId)
            throws LswServletException {
        String[] attachmentIDs = request.getParameterValues("zAttachmentId");
        // No zAttachmentId values means nothing was selected, so the method returns without
        // calling the delegate.
        if (attachmentIDs == null) return new Result(null, null);

        ArrayList ids = new ArrayList();
        for(int i = 0; i < attachmentIDs.length; i++){
            // Each id is parsed as a BigDecimal, so "42" becomes 42, while a non-numeric value
            // throws NumberFormatException before any removal is attempted.
            ids.add(new BigDecimal(attachmentIDs[i]));
        }

        try {

            UserPreference userPreference = (UserPreference) request.getRequest().getSession().getAttribute("userPreference");

            TaskDelegateFactory.getInstance().newInstance().removeTaskAttachments(zTaskId, ids, userPreference);

            if (logCat.isDebugEnabled()) logCat.debug("executeDelete(...) ");

        } catch (AlraNoException twe) {
            throw new LswServletException(logCat, "executeDelete(...)", twe);
        }

        return new Result(null, null);
    }

}
