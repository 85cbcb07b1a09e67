package com.alvilin.component.subprocess.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactoryImpl;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class provides access to the <code>SubProcess</code> constructor.
 *
 */
public class SubProcessFactory extends TWComponentPOFactoryImpl
{
   /**
    * Not used by the methods shown here.
    */
   private static final Category logCat = Logger.getLogger(SubProcessFactory.class);

   /**
    * Creates a new instance of the <code>SubProcess</code>.
    *
    * @return a new <code>SubProcess</code>.
    */
   public TWComponentPO createTWComponentPO()
   {
      // Returns a bare instance; its parent item, process reference and end states are all left
      // unset.
      SubProcess subProcess = new SubProcess();
      return subProcess;
   }


   public POType.Component getPOType()
   {
      // This local shadows the POType class, so the next line reads a static member through a null
      // variable without throwing.
      POType.Component POType = null;
      return POType.SubProcess;
   }

   protected String getComponentName()
   {
      // Matches the component name that loadEndStatesFromServer compares with for exit points, but
      // for subprocess items.
      return "SubProcess";
   }
}
