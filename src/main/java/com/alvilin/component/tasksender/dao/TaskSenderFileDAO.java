/*
 * Concrete DAO for task sender file records that only exposes the generated base class's two
 * constructors.
 */
package com.alvilin.component.tasksender.dao;

import com.alvilin.component.tasksender.dao.autogen.TaskSenderFileDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSenderFileDAO extends TaskSenderFileDAOAutoGen {
    public TaskSenderFileDAO() {
        super();
    }

    public TaskSenderFileDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }
}
