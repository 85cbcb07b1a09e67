/*
 * Resolves dot-separated environment variables for a versioning context, looking in the context
 * itself and then in its project dependencies, and reads or writes their values per snapshot.
 * Lookups read names from per-context TreeMaps that retrieveMapForContext builds on first use and
 * keeps in a shared cache. Each map also holds synthetic intermediate entries for every dotted
 * prefix. A value comes from a stored snapshot value when one exists, otherwise from the
 * variable's default for the server environment type, and then from its plain default. setValue
 * updates or creates that stored value, and the admin listing walks the dependency tree
 * recursively.
 */
package com.alvilin.server.ejb.environment;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentTypeFactory;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.EnvironmentVariableValueFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.security.ServerTypeUtil;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.TransactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName= "com.alvilin.server.ejb.environment.EnvironmentServicesBean")
public class EnvironmentServicesCore implements EnvironmentServicesDelegate
{
   /**
    * Used when the configured environment type string does not map to a known type.
    */
   private static final EnvironmentType.Type DEFAULT_ENVIRONMENT = EnvironmentType.BasicType.Development;
   
   /**
    * Static and resolved once through the Registry, so every instance shares the same dependency
    * lookup.
    */
   private static final ContextDependenciesLookup contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

   /**
    * Maps from context to name-sorted variables. A context absent from the cache is rebuilt on the
    * next lookup, and setValue never touches these maps because it changes only stored values.
    */
   private Map<VersioningContext, TreeMap<String, EnvironmentVariable>> cache = FIFOCache.createFIFOCache(100, true);
   
   public EnvironmentServicesCore()
   {}
   
   @TransactionType(propagation=Propagation.SUPPORTS)
   public EnvironmentType getServerEnvironment()
      throws AlraNoException
   {
      ThunderdomeMarker.todo("THU-2598: For now, we will retain the ability of setting environment type through system property for testing purpose only");
      // The system property is read before the server configuration, so a value set through
      // setEnvironment takes precedence.
      String envType = System.getProperty( "alrano.envType" );
      if ( envType == null )
      {
        envType = TWConfiguration.getInstance().getServer().getEnvironmentType();
      }
      // An unrecognised or missing type string yields null here and falls back to Development
      // below.
      EnvironmentType.Type type = EnvironmentType.getType( envType );
      if (type == null)
      {
        type = DEFAULT_ENVIRONMENT;
      }
      // The type's numeric form becomes the primary key of the EnvironmentType record.
      return EnvironmentTypeFactory.getInstance().findByPrimaryKey (
              ID.get(POType.EnvironmentType, type.asBigDecimal()));
   }
   
   @TransactionType(propagation=Propagation.SUPPORTS)
   public Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> lookupVariable(VersioningContext rootContext, String envVarName)
      throws AlraNoException
   {
      // The root context is searched first, so a local definition hides any dependency that
      // defines the same name.
      EnvironmentVariable envVar = lookupVariableInContext(rootContext, envVarName);
      if (envVar != null)
      {
         // Intermediate entries are built in memory by buildEnvVarCache, so no reference is
         // returned for them.
         if (envVar.isIntermediate())
         {
            return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(null, envVar);
         }
         else
         {
            // Found in the root context itself, so a local reference with no dependency path is
            // enough.
            return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(Reference.getLocalReference(envVar.getId()), envVar);
         }
      }
      
      // The list returned by the lookup is sorted in place by dependency name, so the search order
      // is fixed. If dependencies "alpha" and "beta" both define the variable, alpha's wins.
      List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(rootContext);
      Collections.sort(dependencies, new Comparator<ProjectDependency>()
      {
         public int compare(ProjectDependency o1, ProjectDependency o2)
         {
            return o1.getName().compareTo(o2.getName());
         }
      });
      // Only direct dependencies are searched here, not dependencies of dependencies.
      for (ProjectDependency dep : dependencies) {
         VersioningContext depContext = dep.getTarget();
         envVar = lookupVariableInContext(depContext, envVarName);
         if (envVar != null)
         {
            if (envVar.isIntermediate())
            {
               return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(null, envVar);
            }
            else
            {
               // The reference carries a one-step path through this dependency so it can later be
               // resolved from the root context.
               Reference<POType.EnvironmentVariable> envVarRef = new Reference<POType.EnvironmentVariable>(DependencyPath.combine(DependencyPath.EMPTY_PATH, dep.getId()), envVar.getId());
               return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(envVarRef, envVar);
            }
         }
      }
      
      // Not-found returns a pair of two nulls rather than null, so callers must test the second
      // element.
      return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(null, null);
   }
   
   @TransactionType(propagation=Propagation.SUPPORTS)
   public EnvironmentVariable lookupVariableInContext(VersioningContext context, String envVarName)
     throws AlraNoException
   {
      // Returns intermediate entries as well as real variables; callers check isIntermediate
      // themselves.
      TreeMap<String, EnvironmentVariable> map = retrieveMapForContext(context);
      if (map.containsKey(envVarName))
      {
         return map.get(envVarName);
      }
      return null;
   }

   @TransactionType(propagation=Propagation.SUPPORTS)
   public Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> lookupVariableInToolkit(VersioningContext rootContext, String shortName, String envVarName)
      throws AlraNoException
   {
      // Unlike lookupVariable, only direct dependencies whose project short name equals shortName
      // are searched, in the order the lookup returns them.
      List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(rootContext);
      for ( ProjectDependency dep : dependencies )
      {
         ID<POType.Snapshot> snapshotId = VersioningContext.toSnapshot(dep.getTarget()).getSnapshotId();
         Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
         if(snapshot == null)
         {
            // A dependency whose snapshot or project cannot be found aborts the whole search
            // instead of being skipped.
            throw new AlraNoException("Invalid state! ProjectDependency '" + dep.getId() + "' references invalid snapshot '" + snapshotId + "'");
         }
         Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
         if(project == null)
         {
            throw new AlraNoException("Invalid state! ProjectDependency '" + dep.getId() + "' references invalid project '" + snapshot.getProjectId() + "'");
         }
         if(!project.getShortName().equals(shortName))
         {
            continue;
         }

         VersioningContext depContext = dep.getTarget();
         EnvironmentVariable envVar = lookupVariableInContext(depContext, envVarName);
         // The first matching dependency that defines the name wins. Intermediate entries are not
         // singled out here, so their reference is built from getId() like any other.
         if (envVar != null)
         {
            // Builds the same one-step dependency path as lookupVariable does with
            // DependencyPath.combine.
            List<ID<POType.ProjectDependency>> pathList = new ArrayList<ID<POType.ProjectDependency>>(1);
            pathList.add(dep.getId());
            Reference<POType.EnvironmentVariable> envVarRef = new Reference<POType.EnvironmentVariable>(new DependencyPath(pathList), envVar.getId());
            return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(envVarRef, envVar);
         }
      }

      return new Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable>(null, null);
   }

   @TransactionType(propagation=Propagation.SUPPORTS)
   public EnvironmentVariable getParent(VersioningContext context, EnvironmentVariable envVar)
     throws AlraNoException
   {
      String name = envVar.getName();
      // The parent name drops the last segment, so "a.b.c" gives "a.b". A name without a dot is
      // top level and has no parent.
      int index = name.lastIndexOf('.');
      if (index == -1)
      {
         return null;
      }
      String parentName = name.substring(0, index);
      // Resolved through lookupVariable, so the parent may come from a dependency when the root
      // context lacks it.
      Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> pair = lookupVariable(context, parentName);
      if (pair != null)
      {
         return pair.getSecond();
      }
      return null;
   }

   @TransactionType(propagation=Propagation.SUPPORTS)
   public Set<EnvironmentVariable> lookupChildrenInContext(VersioningContext context, String envVarName)
      throws AlraNoException
   {
      // Insertion order follows the TreeMap, so children come back sorted by name.
      Set<EnvironmentVariable> result = new LinkedHashSet<EnvironmentVariable>();
      TreeMap<String, EnvironmentVariable> map = retrieveMapForContext(context);
      if (!map.containsKey(envVarName))
      {
         // Unlike lookupVariableInContext, an unknown name is an error here rather than null.
         throw new AlraNoException("Unrecognized variable name '" + envVarName + "'");
      }
      EnvironmentVariable parent = map.get(envVarName);
      // Only intermediate entries have children, so a real variable yields an empty set.
      if (!parent.isIntermediate())
      {
         return result;
      }
      // '/' is the character right after '.', so the half-open range from "a." to "a/" covers
      // every key that starts with "a." and nothing else.
      SortedMap<String, EnvironmentVariable> subMap = map.subMap(envVarName + ".", envVarName + "/");
      if (subMap.size() > 0)
      {
         for (EnvironmentVariable variable : subMap.values())
         {
            String name = variable.getName();
            // Strips "a." and keeps only names with no further dot. With parent "a", "a.b" is kept
            // as a direct child but "a.b.c" is skipped.
            name = name.substring(envVarName.length() + 1);
            int dotindex = name.indexOf('.');
            if (dotindex == -1)
            {
               result.add(variable);
            }
         }
      }
      
      return result;
   }

   @TransactionType(propagation=Propagation.SUPPORTS)
   public String getNamedValue(VersioningContext context, String envVarName)
      throws AlraNoException
   {
      Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> pair = lookupVariable(context, envVarName);
      if (pair == null)
      {
         return null;
      }
      EnvironmentVariable envVar = pair.getSecond();
      // Both a missing variable and an intermediate one are rejected, because only real variables
      // hold values.
      if (envVar == null || envVar.isIntermediate())
      {
         throw new AlraNoException("Unrecognized environment variable: " + envVarName);
      }
      // The reference from the lookup, local or through a dependency, is what selects the stored
      // value.
      return getVariableValue(context, pair.getFirst());
   }
   
   @TransactionType(propagation=Propagation.SUPPORTS)
   public String getVariableValue(VersioningContext context, Reference<POType.EnvironmentVariable> envVarRef)
      throws AlraNoException
   {
      // A value stored for this context's snapshot overrides the defaults; if several match, the
      // first one returned is used.
      ID<POType.Snapshot> snapshotId = context.getSnapshotId();
      List<EnvironmentVariableValue> values = EnvironmentVariableValueFactory.getInstance().findValue (snapshotId, envVarRef);
      if (values.size() > 0)
      {
         EnvironmentVariableValue value = values.get(0);
         return value.getValue();
      }
      EnvironmentVariable envVar = EnvironmentVariableFactory.getInstance().findByPrimaryKey(context, envVarRef);
      EnvironmentType envType = getServerEnvironment();
      // The environment-specific default is tried first; a null or empty string falls through to
      // the general default.
      String result = envVar.getDefaultForEnvironment(envType); 
      if (result == null || result.equals(""))
      {
         return envVar.getDefaultValue();
      }
      return result;
   }

   @TransactionType(propagation=Propagation.REQUIRED)
   public void setNamedValue(VersioningContext context, String envVarName, String value)
      throws AlraNoException
   {
      Pair<Reference<POType.EnvironmentVariable>,EnvironmentVariable> pair = lookupVariable(context, envVarName);
      if (pair == null)
      {
         throw new AlraNoException("Unrecognized environment variable: " + envVarName);
      }
      EnvironmentVariable envVar = pair.getSecond();
      // Same checks as getNamedValue, so values cannot be written to missing or intermediate
      // variables.
      if (envVar == null || envVar.isIntermediate())
      {
         throw new AlraNoException("Unrecognized environment variable: " + envVarName);
      }
      setValue(context, pair.getFirst(), value);
   }
   
   @TransactionType(propagation=Propagation.REQUIRED)
   public void setValue(VersioningContext context, Reference<POType.EnvironmentVariable> envVarRef, String value)
      throws AlraNoException
   {
      EnvironmentVariableValue target = null;
      if (envVarRef == null || context == null)
      {
         throw new AlraNoException("Environment variable reference and versioning context must not be null");
      }
      ID<POType.Snapshot> snapshotId = context.getSnapshotId();
      List<EnvironmentVariableValue> values = EnvironmentVariableValueFactory.getInstance().findValue(snapshotId, envVarRef);
      // An existing stored value for the snapshot is updated in place; otherwise a new record is
      // created for it.
      if (values.size() > 0)
      {
         target = values.get(0);
         target.setValue(value);
      }
      else
      {
         // The variable is loaded only to copy its name onto the new value record.
         EnvironmentVariable envVar = EnvironmentVariableFactory.getInstance().findByPrimaryKey(context, envVarRef);
         target = EnvironmentVariableValueFactory.getInstance().create();
         target.setEnvVarRef(envVarRef);
         // The new record keeps both the full reference with its dependency path and the bare
         // target id.
         target.setEnvVarId(Reference.getTargetId(envVarRef));
         target.setSnapshotId(context.getSnapshotId());
         target.setValue(value);
         target.setName(envVar.getName());
      }
      // Both branches end in a save, so updating and creating go through the same persistence
      // call.
      EnvironmentVariableValueFactory.getInstance().save(target);
   }
   
   protected TreeMap<String, EnvironmentVariable> buildEnvVarCache(VersioningContext context)
   {
      TreeMap<String, EnvironmentVariable> map = new TreeMap<String, EnvironmentVariable>();
      
      EnvironmentVariableSet variableSet = EnvironmentVariableSetFactory.getInstance().find(context);
      // A context with no variable set gets an empty map, which retrieveMapForContext caches like
      // any other.
      if(variableSet == null)
      {
         return map;
      }
      for (EnvironmentVariable variable : variableSet.getEnvironmentVariables())
      {
         String name = variable.getName();
         // For "a.b.c" there are three tokens, and the loop runs over the first two, adding
         // intermediates "a" and "a.b" when absent. StringTokenizer skips empty tokens, so "a..b"
         // produces the prefix "a" just like "a.b".
         StringTokenizer tokenizer = new StringTokenizer(name, ".");
         StringBuffer prefix = new StringBuffer();
         int count = tokenizer.countTokens();
         for (int i=0; i<count-1; i++)
         {
            if (i > 0)
            {
               prefix.append(".");
            }
            prefix.append(tokenizer.nextToken());
            // Prefixes already present, whether intermediate or real, are left alone, so a real
            // variable named "a" is never replaced by an intermediate.
            if (!map.containsKey(prefix.toString()))
            {
               EnvironmentVariable intermediate = EnvironmentVariableFactory.getInstance().create();
               intermediate.setIntermediate(true);
               intermediate.setName(prefix.toString());
               intermediate.setContext(context);
               map.put(prefix.toString(), intermediate);
            }
         }
         variable.setContext(context);
         // A real variable is put last and replaces any intermediate of the same name created
         // earlier from a longer name.
         map.put(name, variable);
      }
      
      return map;
   }
   
   /**
    * Applies the same prefix rules as buildEnvVarCache but fills a caller-supplied map. Repeated
    * calls can therefore merge several contexts, with later real variables replacing earlier
    * entries of the same name.
    */
   protected void visitContextToBuildCache(VersioningContext context, Map<String, EnvironmentVariable> map)
   {     
      EnvironmentVariableSet variableSet = EnvironmentVariableSetFactory.getInstance().find(context);
      if(variableSet == null)
      {
         return;
      }
      for (EnvironmentVariable variable : variableSet.getEnvironmentVariables())
      {
         String name = variable.getName();
         StringTokenizer tokenizer = new StringTokenizer(name, ".");
         StringBuffer prefix = new StringBuffer();
         int count = tokenizer.countTokens();
         for (int i=0; i<count-1; i++)
         {
            if (i > 0)
            {
               prefix.append(".");
            }
            prefix.append(tokenizer.nextToken());
            if (!map.containsKey(prefix.toString()))
            {
               EnvironmentVariable intermediate = EnvironmentVariableFactory.getInstance().create();
               intermediate.setIntermediate(true);
               intermediate.setName(prefix.toString());
               intermediate.setContext(context);
               map.put(prefix.toString(), intermediate);
            }
         }
         variable.setContext(context);
         map.put(name, variable);
      }
   }
   
   protected TreeMap<String, EnvironmentVariable> retrieveMapForContext(VersioningContext target)
   {
      // Builds on a miss; the cached map itself is returned, so every caller sees the same
      // instance.
      if (!cache.containsKey(target))
      {
         cache.put(target, buildEnvVarCache(target));
      }
      return cache.get(target);
   }
   
   public List<AdminEnvironmentVariable> getAdminEnvironmentVariables(VersioningContext target)
      throws AlraNoException
   {
      List<AdminEnvironmentVariable> variableList = new ArrayList<AdminEnvironmentVariable>();
      // The recursion starts at the root context with an empty dependency path.
      addAdminEnvironmentVariablesForDependency(target, DependencyPath.EMPTY_PATH, variableList);
      return variableList;
   }

   protected void addAdminEnvironmentVariablesForDependency(VersioningContext rootContext,
                                                            DependencyPath depPath,
                                                            List<AdminEnvironmentVariable> variableList)
      throws AlraNoException
   {
      // The path is resolved to the context whose own variables are listed at this step.
      VersioningContext target = Reference.resolve(rootContext, depPath);
      TreeMap<String, EnvironmentVariable> map = retrieveMapForContext(target);
      for (EnvironmentVariable envVar : map.values())
      {
         // Intermediate entries are synthetic and are left out of the admin list.
         if (envVar.isIntermediate())
         {
            continue;
         }
         Reference<POType.EnvironmentVariable> envVarRef = new Reference<POType.EnvironmentVariable>(depPath, envVar.getId());
         // The value is read against the root context, so stored values of the root snapshot
         // decide what is shown, while the reference keeps the dependency path.
         variableList.add(new AdminEnvironmentVariable(envVar.getName(), getVariableValue(rootContext, envVarRef), envVarRef)); 
      }
      
      // Recurses depth-first in the order the lookup returns, without sorting. A dependency
      // reached by two paths is listed twice, each time with a different reference.
      List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(target);
      for (ProjectDependency dep : dependencies) {
         addAdminEnvironmentVariablesForDependency(rootContext, DependencyPath.combine(depPath, dep.getId()), variableList);
      }
   }   
   
   public @TransactionType(propagation= Propagation.SUPPORTS)
   boolean isRepository() throws AlraNoException {
      // Delegates directly to ServerTypeUtil.
      return  ServerTypeUtil.isRepository();
   }

   /**
    * Overrides the server environment type through a system property.
    * @param type
    * @throws AlraNoException
    */
   @TransactionType(propagation=Propagation.SUPPORTS)
   public void setEnvironment(EnvironmentType.BasicType type) throws AlraNoException {
        // Written as the string form of the type's asBigDecimal into the property that
        // getServerEnvironment reads before the configuration. As a system property, it applies to
        // the whole JVM.
        System.setProperty("alrano.envType", type.asBigDecimal().toString());
   }
}
