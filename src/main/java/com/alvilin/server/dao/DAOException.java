/*
 * Checked base exception for data-access errors, with only the implicit constructor.
 */
package com.alvilin.server.dao;

public class DAOException extends Exception {

}
