/*
 * Singleton factory for under-cover agent definitions, plus a static helper that finds the process
 * an agent is attached to. create and createUCA() build enabled objects with a newly generated
 * GUID, while createUCA(false) leaves the GUID unset for the caller to supply. findProcessForUca
 * resolves the agent reference, fetches its tree element, then resolves that element's process
 * reference and fetches the process element, returning null when a resolve step or the agent
 * lookup yields nothing.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class UnderCoverAgentDefFactory extends AbstractLibraryPOFactory<POType.UCA, UnderCoverAgentDef> {
  private static final Category logCat = Logger.getLogger(UnderCoverAgentDefFactory.class);
  
   /**
    * Created when the class loads; the private constructor keeps it the only instance.
    */
   static UnderCoverAgentDefFactory factory = new UnderCoverAgentDefFactory();
   private UnderCoverAgentDefFactory() {}

   public static UnderCoverAgentDefFactory getInstance(){
      return factory;
   }

   protected POType.UCA getPOType() {
      return POType.UCA;
   }

   public UnderCoverAgentDef createUCA() {
     return create();
   }

   public UnderCoverAgentDef create() {
     boolean generateGuid=true;
     return createUCA(generateGuid);
   }

   public UnderCoverAgentDef createUCA(boolean generateGuid) {
      UnderCoverAgentDef uca = new UnderCoverAgentDef();
      if(generateGuid) {
        uca.setGuid(GUID.generateGUID());
      }
      // New definitions start enabled whether or not a GUID was generated.
      uca.setIsEnabled(true);
      return uca;
   }
   
	public static TWTreeProcessElement findProcessForUca(VersioningContext ucaContext, Reference<POType.UCA> newUcaRef) {
		//Lookup associated process
		TWTreeProcessElement processElement = null;
		ResolvedID<POType.UCA> rid = Reference.resolveQuietly(ucaContext, newUcaRef);
		if (rid != null) {
			// The lookup is keyed by a (versioning context, type) pair and yields that context's
			// tree elements by id.
			Map<ID, TWTreeElement> ucaElements = 
				(Map<ID, TWTreeElement>)getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.UCA));
			UCATreeElement ucaElement = (UCATreeElement)ucaElements.get(rid.getId());
			if (ucaElement!=null)
			{
		    //resolve the process attached to the UCA
		       ResolvedID<POType.TWProcess> processRid = Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
		       if (processRid!=null)
		       {
		         Map<ID, TWTreeElement> processElements =
		        	 (Map<ID, TWTreeElement>)getTreeElementLookup().lookup(new Pair(processRid.getVersioningContext(),POType.TWProcess));
		         processElement = (TWTreeProcessElement)processElements.get(processRid.getId());
		       }
            }
		}
		// Null unless both references resolve and the UCA element exists; a process id missing
		// from its map also gives null.
		return processElement;
	}
}
