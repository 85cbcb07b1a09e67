/*
 * Contract for reading task status names, plus a fixed status constant.
 */
package com.alvilin.server.psapi.dao;

import java.util.List;

public interface TaskStatusDAO {
    public List findTaskStatus() throws DAOException;
    public final static String NEW_OR_RECEIVED_STATUS = "New_or_Received";
}
