/*
 * Singleton factory that builds ExternalActivity objects and finds their tree elements. create and
 * the no-argument createExternalActivity both call createExternalActivity(true), which gives the
 * new object a fresh GUID; passing false leaves the GUID unset for the caller to supply.
 * findExternalActivityElement resolves a reference in a versioning context. It then reads the
 * element map for the resolved context and the ExternalActivity type, and picks the entry by the
 * resolved id.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.ExternalActivityElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;

import java.util.Map;

public class ExternalActivityFactory extends AbstractLibraryPOFactory<POType.ExternalActivity, ExternalActivity>
{
   static ExternalActivityFactory factory = new ExternalActivityFactory();
   
   public static ExternalActivityFactory getInstance()
   {
      return factory;
   }
   
   /**
    * Private, so the instance built at class load in factory is the one getInstance hands out.
    */
   private ExternalActivityFactory()
   {
   }
   
   public ExternalActivity createExternalActivity()
   {
      return create();
   }
   
   @Override
   public ExternalActivity create()
   {
      return createExternalActivity(true);
   }

   @Override
   protected POType.ExternalActivity getPOType()
   {
      return POType.ExternalActivity;
   }

   public ExternalActivity createExternalActivity(boolean generateGuid)
   {
      ExternalActivity externalActivity = new ExternalActivity();
      if(generateGuid)
      {
         externalActivity.setGuid(GUID.generateGUID());
      }
      return externalActivity;
   }
   
   public static ExternalActivityElement findExternalActivityElement(VersioningContext context, 
                                                         Reference<POType.ExternalActivity> externalActRef)
   {            
      ExternalActivityElement processElement = null;
      ResolvedID<POType.ExternalActivity> resolvedId = Reference.resolveQuietly(context, externalActRef);      
      // An unresolved reference returns null without touching the lookup. A resolved id with no
      // entry in the map also gives null, because get returns null for a missing key.
      if(resolvedId != null) {
        Map<ID,TWTreeElement> processElements = getTreeElementLookup().lookup(new Pair<VersioningContext,POType>(resolvedId.getVersioningContext(), POType.ExternalActivity));     
        processElement = (ExternalActivityElement)(processElements.get(resolvedId.getId()));
      }         
      return processElement;        
   }
}
