package com.alvilin.server.tracking;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds the external unique ids (euids) of the tracking points and timing intervals that are
 * generated for a BPD. An activity's euid is the name-based UUID of the BPD guid and the
 * activity's BPMN object id, so that it stays within the 64 characters the performance server
 * takes; its pre and post tracking points add " (PRE)" or " (POST)", which the historical data
 * queries rely on (they match tracking points whose euid ends with " (POST)").
 */
public final class EuidUtils
{
   private static final String SEPARATOR = ".";
   private static final String PRE_SUFFIX = " (PRE)";
   private static final String POST_SUFFIX = " (POST)";
   private static final String FLOW_PREFIX = "flow:";

   private EuidUtils()
   {
   }

   /**
    * The euid of an activity of the given BPD, from "guid.bpmnObjectId".
    */
   public static String generateActivityEuid(String bpdId, String flowObjectId)
   {
      // The same BPD guid and object id always give the same euid, so euids match from one
      // generation to the next.
      return nameUUID(bpdId + SEPARATOR + flowObjectId);
   }

   /**
    * The euid of the tracking point taken before (post false) or after (post true) an activity.
    */
   public static String generateActivityPrePostEuid(String bpdId, String flowObjectId, boolean post)
   {
      // For example, a 36-character activity euid becomes 43 characters with " (POST)" and 42 with
      // " (PRE)".
      return generateActivityEuid(bpdId, flowObjectId) + (post ? POST_SUFFIX : PRE_SUFFIX);
   }

   /**
    * The euid of a sequence flow of the given diagram.
    */
   public static String generateFlowEuid(String diagramId, String flowObjectId)
   {
      // The 36 UUID characters after "flow:" give 41 characters.
      return FLOW_PREFIX + nameUUID(diagramId + SEPARATOR + flowObjectId);
   }

   private static String nameUUID(String name)
   {
      // The fixed UTF-8 encoding keeps the result independent of the platform charset. The string
      // form is always 36 characters.
      return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
   }
}
