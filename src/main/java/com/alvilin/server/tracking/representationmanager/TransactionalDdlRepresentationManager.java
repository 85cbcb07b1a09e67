/*
 * Sends every command through the superclass's single-argument executeCommand, so the isDdl flag
 * has no effect and DDL runs the same way as DML.
 */
package com.alvilin.server.tracking.representationmanager;

import com.alvilin.core.AlraNoException;

import java.sql.Connection;

public class TransactionalDdlRepresentationManager extends RepresentationManager {

  private Connection connection;

  public TransactionalDdlRepresentationManager(String synchronizationId) throws AlraNoException{
    super(synchronizationId);
  }

  @Override
  protected void executeCommand(String command, boolean isDdl) throws AlraNoException {
    this.executeCommand(command);
  }

}
