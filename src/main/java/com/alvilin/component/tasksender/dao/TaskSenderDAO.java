/*
 * Concrete DAO for task senders that is built with the DAOs for their excluded variables,
 * addresses and files and with a parameter mapping DAO. The constructor hands all of these, with
 * the JDBC template, to the generated base in the same order.
 */
package com.alvilin.component.tasksender.dao;

import com.alvilin.component.tasksender.dao.autogen.TaskSenderDAOAutoGen;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskSenderDAO extends TaskSenderDAOAutoGen {

    public TaskSenderDAO() {
        super();
    }

    public TaskSenderDAO(SimpleJdbcTemplate jdbc, TaskSenderExcludedVarDAO taskSenderExcludedVarDAO,
                         TaskSenderAddrDAO taskSenderAddrDAO, TaskSenderFileDAO taskSenderFileDAO,
                         ParameterMappingDAO parameterMappingDAO) {
        super(jdbc, taskSenderExcludedVarDAO, taskSenderAddrDAO, taskSenderFileDAO, parameterMappingDAO);
    }
}
