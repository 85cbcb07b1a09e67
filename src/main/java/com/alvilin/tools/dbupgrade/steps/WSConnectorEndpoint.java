package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Upgrade the endpoints of web service connectors. Runs the upgrade script WSConnectorEndpoint while the process server database is at
 * version 7.1.0.
 */
public class WSConnectorEndpoint extends VersionedScriptStep
{
   public WSConnectorEndpoint()
   {
      // The step runs only while the process server database is at exactly 7.1.0, not at 7.1.0.1.
      super(DatabasePointer.ProcessServerDatabase, new HashSet<String>(Arrays.asList("7.1.0")), "WSConnectorEndpoint");
   }

   public String getDescription()
   {
      return "Upgrade the endpoints of web service connectors";
   }
}
