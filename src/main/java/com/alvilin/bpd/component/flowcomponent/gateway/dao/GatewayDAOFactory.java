/*
 * Produces a new GatewayDAO on each createDAO call and keeps no configuration, because setConfig
 * discards whatever it receives.
 */
package com.alvilin.bpd.component.flowcomponent.gateway.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAO;
import com.alvilin.bpd.component.flowcomponent.common.dao.BPDFlowComponentDAOFactory;
import com.alvilin.core.config.common.BPDFlowComponentDAOConfig;

public class GatewayDAOFactory extends BPDFlowComponentDAOFactory
{
   /**
    * Any config is accepted, including null, and has no effect.
    */
   public void setConfig(BPDFlowComponentDAOConfig config) throws BPDComponentException
   {
      // config is ignored
   }

   public BPDFlowComponentDAO createDAO() throws BPDComponentException
   {
      return new GatewayDAO();
   }
}
