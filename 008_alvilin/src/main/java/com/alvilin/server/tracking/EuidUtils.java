package com.alvilin.server.tracking;

/**
 * Builds the external unique ids (euids) of the tracking points and timing intervals that are
 * generated for a BPD. An activity's euid is the BPD guid and the activity's BPMN object id; its
 * pre and post tracking points add " (PRE)" or " (POST)", which the historical data queries rely
 * on (they match tracking points whose euid ends with " (POST)").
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
    * The euid of an activity of the given BPD, e.g. "guid.bpmnObjectId".
    */
   public static String generateActivityEuid(String bpdId, String flowObjectId)
   {
      return bpdId + SEPARATOR + flowObjectId;
   }

   /**
    * The euid of the tracking point taken before (post false) or after (post true) an activity.
    */
   public static String generateActivityPrePostEuid(String bpdId, String flowObjectId, boolean post)
   {
      return generateActivityEuid(bpdId, flowObjectId) + (post ? POST_SUFFIX : PRE_SUFFIX);
   }

   /**
    * The euid of a sequence flow of the given diagram.
    */
   public static String generateFlowEuid(String diagramId, String flowObjectId)
   {
      return FLOW_PREFIX + diagramId + SEPARATOR + flowObjectId;
   }
}
