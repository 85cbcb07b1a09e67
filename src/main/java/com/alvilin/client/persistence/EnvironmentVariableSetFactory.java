/*
 * Creates, finds and saves the environment variable set, keeping at most one per versioning
 * context. find turns the inherited findAll result into one object or null. Both save overloads
 * run checkUnique before calling the superclass, so a second new set is refused. One shared
 * instance is built when the class loads.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

public class EnvironmentVariableSetFactory extends AbstractLibraryPOFactory<POType.EnvironmentVariableSet, EnvironmentVariableSet>
{
   private static EnvironmentVariableSetFactory instance = new EnvironmentVariableSetFactory();

   public static EnvironmentVariableSetFactory getInstance()
   {
      return instance;
   }

   protected POType.EnvironmentVariableSet getPOType()
   {
      return POType.EnvironmentVariableSet;
   }

   public EnvironmentVariableSet create()
   {
      EnvironmentVariableSet envVars = new EnvironmentVariableSet();
      envVars.setName("Environment Variables");
      return envVars;
   }

   public EnvironmentVariableSet createEnvironmentVariableSet()
   {
      return create();
   }

   public EnvironmentVariableSet find( VersioningContext context ) throws AlraNoRuntimeException
   {
      List<EnvironmentVariableSet> sets;
      try
      {
         sets = super.findAll(context);
      }
      catch (AlraNoException e)
      {
         // The checked AlraNoException from findAll is rethrown unchecked, so checkUnique can call
         // find without declaring it.
         throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
      }

      // More than one set in a context breaks the invariant and is reported rather than resolved
      // by picking one.
      if ( sets.size() > 1 )
         throw new AlraNoRuntimeException( "Illegal state. Found " + sets.size() + " EnvironmentVariableSet objects, " +
                                              "No more than one should exist." );

      if ( sets.size() == 0 )
         return null;

      return sets.get( 0 );
   }

   public void save( VersioningContext context, EnvironmentVariableSet po ) throws AlraNoException
   {
      checkUnique( context, po );
      super.save(context, po);
   }

   private void checkUnique( VersioningContext context, EnvironmentVariableSet po )
   {
      // Only objects not yet stored are checked, so saving edits to the existing set passes even
      // though find returns that very set.
      if ( po.isNew() )
      {
         EnvironmentVariableSet envVars = find( context );
         if ( envVars != null )
            throw new AlraNoRuntimeException( "Illegal operation. Cannot create more than one EnvironmentVariableSet object in a VersioningContext" );
      }
   }

   public void save( VersioningContext context, List<EnvironmentVariableSet> pos ) throws AlraNoException
   {
      // The list must hold exactly one set. For example, a list of two is refused even when the
      // context is empty, and the single element then gets the same uniqueness check as a single
      // save.
      if ( pos.size() == 0 ) throw new AlraNoRuntimeException("Illegal operation. Cannot save an empty list.");
      if ( pos.size() > 1 ) throw new AlraNoRuntimeException( "Illegal operation. Cannot create more than one EnvironmentVariableSet object in a VersioningContext" );
      checkUnique( context, pos.get(0) );
      super.save(context, pos);
   }

}
