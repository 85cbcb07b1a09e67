package com.alvilin.server.ejb.externalclient;

import java.math.BigDecimal;

import org.apache.log4j.Category;

import com.alvilin.client.persistence.ExternalTaskDataFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

/**
 * Keeps an ExternalTaskData with its task, serialized in the task's external task data row.
 */
public class ExternalTaskDataDAO {
  private static final Category logger = Category.getInstance(ExternalTaskDataDAO.class);

  /**
   * @return the task's external task data, or null when the task has none (it is not the task of an
   *         external activity)
   */
  public static ExternalTaskData load(BigDecimal taskId) throws AlraNoException {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: load(), taskId = " + taskId);
    }
    try {
      com.alvilin.client.persistence.ExternalTaskData row =
          ExternalTaskDataFactory.getInstance().findByTask(ID.get((POType.WithNumericID) POType.Task, taskId));
      if (row == null)
        return null;
      // The cast expects bytes written by save, which always serializes an ExternalTaskData.
      return (ExternalTaskData) DAOHelper.loadObject(row.getData());
    } catch (Exception e) {
      // Every failure, a failed cast included, reaches the caller as an AlraNoException.
      throw AlraNoException.asAlraNoException(e);
    }
  }

  /**
   * isInsert chooses between creating a new row and updating the task's existing row.
   */
  public static void save(BigDecimal taskId, ExternalTaskData taskData, boolean isInsert) throws AlraNoException {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: save(), taskId = " + taskId + ", taskData = " + taskData + ", isInsert = " + isInsert);
    }
    try {
      // Serializing first means an unserializable variable fails before any row is looked up or
      // created.
      byte[] bytes = DAOHelper.serializeObject(taskData);
      com.alvilin.client.persistence.ExternalTaskData row;
      if (!isInsert) {
        // An update requires the task to already have a row. Use isInsert = true for a task that
        // has none.
        row = ExternalTaskDataFactory.getInstance().findByTask(ID.get((POType.WithNumericID) POType.Task, taskId));
      } else {
        row = ExternalTaskDataFactory.getInstance().create();
        row.setTaskId(ID.get((POType.WithNumericID) POType.Task, taskId));
      }
      // The reference is set on the row apart from the serialized data, which also contains it.
      row.setExternalActivityRef(taskData.getReference());
      row.setData(bytes);
      ExternalTaskDataFactory.getInstance().save(row);
    } catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }
}
