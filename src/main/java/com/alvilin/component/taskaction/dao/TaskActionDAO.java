package com.alvilin.component.taskaction.dao;

import com.alvilin.component.taskaction.dao.autogen.TaskActionDAOAutoGen;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * 
 * An implementation of the DAO class associated with <code>TaskAction</code>
 *  
 * 
 * @ti.bo.documentation 
 *  Implementation of the DAO class associated with <code>TaskAction</code>. The DAO class
 *  handles persisting and retrieving task action details from the database.<br> <br>
 *
 *  The base class is auto-generated. If any extra functionality is required on a per project basis,
 *  it can be added in the following (derived) file: <br>
 *  <code>com.alvilin.component.taskaction.dao.TaskActionDAO</code>.
 * 
 */
public class TaskActionDAO extends TaskActionDAOAutoGen 
{
    /**
     * Builds the DAO with the JDBC template that the autogen base class takes from the registry,
     * so the registry must already hold one under its template key.
     */
    public TaskActionDAO()
    {
        super();
    }

    /**
     * Lets callers supply their own template, for example a test or a second data source, instead
     * of the registry one.
     */
    public TaskActionDAO(SimpleJdbcTemplate jdbcTemplate)
    {
        super(jdbcTemplate);
    }
}
