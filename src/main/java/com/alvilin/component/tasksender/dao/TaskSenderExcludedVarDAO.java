/*
 * Concrete DAO for task sender excluded-variable rows in LSW_TASK_SENDER_EXVAR, with mapping and
 * persistence inherited from the generated abstract base.
 */
package com.alvilin.component.tasksender.dao;

import com.alvilin.component.tasksender.dao.autogen.TaskSenderExcludedVarDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSenderExcludedVarDAO extends TaskSenderExcludedVarDAOAutoGen {
    public TaskSenderExcludedVarDAO() {
        super();
    }

    public TaskSenderExcludedVarDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
