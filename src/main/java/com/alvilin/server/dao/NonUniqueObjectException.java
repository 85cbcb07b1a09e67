/*
 * DAOException subtype with no added members, so callers can catch this case alone.
 */
package com.alvilin.server.dao;

public class NonUniqueObjectException extends DAOException {

}
