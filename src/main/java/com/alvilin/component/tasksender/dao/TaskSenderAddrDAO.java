/*
 * Concrete DAO for task sender address rows in LSW_TASK_SENDER_ADDR, with column mapping and
 * persistence inherited from the generated abstract base.
 */
package com.alvilin.component.tasksender.dao;

import com.alvilin.component.tasksender.dao.autogen.TaskSenderAddrDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSenderAddrDAO extends TaskSenderAddrDAOAutoGen {
    /**
     * Takes the JDBC template registered in the system registry.
     */
    public TaskSenderAddrDAO() {
        super();
    }

    public TaskSenderAddrDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
