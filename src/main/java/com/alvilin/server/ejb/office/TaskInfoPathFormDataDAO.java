/*
 * Stores and retrieves a task's InfoPath form data by serializing a TaskInfoPathFormData object
 * into bytes held on a TaskInfopathFormData record keyed by task ID. load finds the record through
 * TaskInfopathFormDataFactory and deserializes it; save serializes, updates the existing record or
 * creates a new one, and saves it through that factory.
 */
package com.alvilin.server.ejb.office;

import com.alvilin.client.persistence.TaskInfopathFormData;
import com.alvilin.client.persistence.TaskInfopathFormDataFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

import org.apache.log4j.Category;

public class TaskInfoPathFormDataDAO {
  private static final Category logger = Category.getInstance(TaskInfoPathFormDataDAO.class);

  public static TaskInfoPathFormData load(BigDecimal taskId) throws AlraNoException {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: load(), taskId = " + taskId);
    }
    try {
      // Looks up the stored row by task ID and deserializes its data bytes. Any failure is
      // rethrown as a AlraNoException.
      TaskInfopathFormData taskFormData = TaskInfopathFormDataFactory.getInstance().findByTask(ID.get((POType.WithNumericID) POType.Task, taskId));
      // If findByTask returns null, getData throws a NullPointerException, which the catch turns
      // into an AlraNoException.
      return (TaskInfoPathFormData) DAOHelper.loadObject(taskFormData.getData());
    } catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }

  public static void save(BigDecimal taskId, TaskInfoPathFormData formData, boolean isInsert) throws AlraNoException {
    if (logger.isDebugEnabled()) {
      logger.debug("BEGIN: save(), taskId = " + taskId + ", formData = " + formData + ", isInsert = " + isInsert);
    }
    try {
      // Serializing first makes an unserializable form data object fail before any lookup or
      // write.
      byte[] bytes = DAOHelper.serializeObject(formData);
      TaskInfopathFormData taskFormData = null;
      // When no existing record is found, the later setter calls throw and the catch wraps the
      // error.
      if (!isInsert) {
        taskFormData = TaskInfopathFormDataFactory.getInstance().findByTask(ID.get((POType.WithNumericID) POType.Task, taskId));
      } else {
        taskFormData = new TaskInfopathFormData();
        taskFormData.setTaskId(ID.get((POType.WithNumericID) POType.Task, taskId));
      }
      taskFormData.setInfopathFormRef(Reference.fromID(formData.getInfoPathFormId()));
      taskFormData.setData(bytes);
      TaskInfopathFormDataFactory.getInstance().save(taskFormData);
    } catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }
}
