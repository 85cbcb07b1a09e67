/*
 * Singleton factory for HistoricalScenario library objects, built at class load behind a private
 * constructor. create and the no-argument createHistoricalScenario both call
 * createHistoricalScenario(true), which gives the scenario a fresh GUID. Passing false leaves the
 * GUID unset for the caller to supply, and the scenario keeps its default settings either way.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class HistoricalScenarioFactory extends
      AbstractLibraryPOFactory<POType.HistoricalScenario, HistoricalScenario>
{
   private static final Category logCat = Logger.getLogger(HistoricalScenarioFactory.class);

   static HistoricalScenarioFactory factory = new HistoricalScenarioFactory();
   
   private HistoricalScenarioFactory()
   {
      
   }
   
   public static HistoricalScenarioFactory getInstance()
   {
      return factory;
   }
   
   @Override
   protected POType.HistoricalScenario getPOType()
   {
      return POType.HistoricalScenario;
   }
    
    public HistoricalScenario createHistoricalScenario()
    {
        return create();
    }
    

    @Override
    public HistoricalScenario create()
    {
        return createHistoricalScenario(true);
    }
    
    public HistoricalScenario createHistoricalScenario(boolean generateGuid)
    {
       HistoricalScenario scenario = new HistoricalScenario();
       if (generateGuid)
       {
           scenario.setGuid(GUID.generateGUID());
       }
       return scenario;
    }
}
