/*
 * Exposes process values to scripts under the "epv" namespace. A property read on the outer object
 * is passed to an inner delegate backed by the symbol table. That delegate answers "assigndate"
 * (in any letter case) with a date object, and any other name with a wrapper around the named
 * value. When a report object is set, the value must also appear among that report's links, and
 * the assign date is the current time; otherwise the date comes from the symbol table entry
 * "epv.assigndate". Names resolve in the current versioning context or, for a toolkit, in the
 * dependency snapshots of the project whose short name matches the toolkit name.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.script.js.objects.ReportScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.server.core.SymbolTable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Thin outer wrapper: the symbol table, the report object and every lookup go to the one inner
 * instance created with it. Set these before scripts read from it, because the assign date needs
 * either a report or a symbol table.
 */
public class TWEpvNamespaceScriptable extends AbstractToolkitLookupScriptable implements SymbolTableAware<SymbolTable>
{
    private static final Category logger = Logger.getLogger(TWEpvNamespaceScriptable.class);

    private TWEpvNamespaceScriptableImpl impl = new TWEpvNamespaceScriptableImpl();

    public SymbolTable getSymbolTable()
    {
        return impl.getSymbolTable();
    }

    public void setSymbolTable(SymbolTable symbolTable)
    {
        impl.setSymbolTable(symbolTable);
    }

    @Override
    protected Object lookup(String name, Scriptable start)
    {
        // Every name, including "assigndate", goes through the inner get(). The inner class reads
        // toolkit mode and toolkit name back from this outer object.
        return impl.get(name, start);
    }

    public String getClassName()
    {
        return "EPV";
    }

    public Object jsFunction_toString()
    {
        return "[EPV]";
    }

    public void setReportObject(ReportScriptable reportObject)
    {
        impl.setReportObject(reportObject);
    }

    public Date getAssignDate()
    {
        return impl.getAssignDate();
    }

    private class TWEpvNamespaceScriptableImpl extends AbstractTWSymbolTableScriptable
    {
        private static final long serialVersionUID = -7165770393419248110L;
        private ReportScriptable reportObject = null;

        @Override
        public String getClassName()
        {
            return "EPVImpl";
        }

        @Override
        protected String getNSName()
        {
            return "epv";
        }

        public void setReportObject(ReportScriptable reportObject)
        {
            this.reportObject = reportObject;
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("BEGIN: get(), name = " + name);
            }

            // The date is computed before the name is checked. So even plain value lookups need a
            // report object or an "epv.assigndate" entry in the symbol table, or they fail here.
            Date assignDate = getAssignDate();
            if (name.equalsIgnoreCase("assigndate"))
            {
                TWDateSCR result = JSHelper.newClass(TWDateSCR.class, start);
                result.setDate(assignDate);
                return result;
            }
            else
            {
                Pair<Epv, Reference<POType.Epv>> pair = null;
                // With a report, a value that resolves but is not among the report's links is
                // rejected. A lookup that throws gets the same message as a missing link.
                if (reportObject != null)
                {
                    // the epv must be linked to the report
                    try
                    {
                        pair = getEpv(name);
                    }
                    catch (AlraNoException e)
                    {
                        throw Context.reportRuntimeError("No such epv linked to the report '" + name + "'");
                    }
                    // A toolkit lookup that finds nothing returns a pair of nulls rather than
                    // null, so the first element is tested too.
                    if (pair == null || pair.getFirst() == null)
                    {
                        throw Context.reportRuntimeError("Couldn't find epv named '" + name + "'");
                    }
                    Reference<POType.Epv> epvRef = pair.getSecond();

                    boolean found = false;
                    // The links list is fetched from the report on every property access and
                    // scanned linearly, comparing references with equals().
                    List<ReportEpvLink> epvs = reportObject.getReport().getReportEpvLinks();
                    for (ReportEpvLink epvLink : epvs)
                    {
                        if (epvRef.equals(epvLink.getEpvRef()))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        throw Context.reportRuntimeError("No such epv linked to the report '" + name + "'");
                }
                else
                {
                    try
                    {
                        pair = getEpv(name);
                    }
                    catch (AlraNoException e)
                    {
                        // Without a report, a failed lookup becomes an unchecked exception keyed
                        // by a message id, with the name as its argument, instead of a script
                        // runtime error.
                        throw new com.alvilin.core.AlraNoRuntimeException("server.core.SymbolTable.not_found_epv",
                                                                                      new String[] { name }, e);
                    }
                }

                // The wrapper carries the symbol table, the value, the reference's dependency path
                // and the assign date computed above. Its variables are then read relative to that
                // path and date.
                TWEpvScriptable result = JSHelper.newClass(TWEpvScriptable.class, start);
                result.setSymbolTable(symbolTable);
                result.setEpv(pair.getFirst());
                result.setEpvDependencyPath(pair.getSecond().getDependencyPath());
                result.setAssignDate(assignDate);
                return result;
            }
        }

        private Pair<Epv, Reference<POType.Epv>> getEpv(String name) throws AlraNoException
        {
            Reference<POType.Epv> epvRef = null;
            Epv epv = null;
            Pair<Epv, Reference<POType.Epv>> epvPair = null;
            // Toolkit mode searches from the root versioning context. Otherwise the name is
            // resolved against the current context and the value is loaded by the resulting
            // reference.
            if (TWEpvNamespaceScriptable.this.isToolkit())
            {
                // looks for the epv in the dependency snapshot of the toolkit with this name
                epvPair = lookupVariableInToolkit(JavaScriptRunner.getRootVersioningContext(),
                                                                       TWEpvNamespaceScriptable.this.getToolkitName(),
                                                                       name);
            }
            else
            {
                VersioningContext verContext = JavaScriptRunner.getCurrentVersioningContext();
                epvRef = ReferenceHelper.getEpvByName(verContext, name);
                epv = EpvFactory.getInstance().findByPrimaryKey(verContext, epvRef);
                epvPair = new Pair<>(epv, epvRef);
            }

            return epvPair;
        }

        public Date getAssignDate()
        {
            // reports use the current time
            if (reportObject != null)
                return Calendar.getInstance().getTime();

            // The declaration check is off only while the system entry is read, and the finally
            // block turns it back on. A missing entry or a failed cast therefore never leaves it
            // disabled.
            symbolTable.enableVariableDeclarationCheck(false);
            try
            {
                // The entry must be a Calendar: another type throws ClassCastException, and null
                // raises the not-found error below.
                Calendar value = (Calendar) symbolTable.get("epv.assigndate");

                if (value == null)
                    throw new com.alvilin.core.AlraNoRuntimeException("server.core.SymbolTable.not_found_system_epv", new String[] {"epv.assigndate"});

                return value.getTime();
            }
            finally
            {
                symbolTable.enableVariableDeclarationCheck(true);
            }
        }

        public Pair<Epv, Reference<POType.Epv>> lookupVariableInToolkit(VersioningContext rootContext, String shortName,
                                                                                        String epvName)
          throws AlraNoException
        {
          // Dependencies are walked in the order the lookup returns them. A snapshot or project
          // that cannot be loaded aborts the whole search with a checked exception, even if a
          // later dependency would match.
          List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(rootContext);

          for (ProjectDependency dep : dependencies)
          {
            ID<POType.Snapshot> snapshotId = VersioningContext.toSnapshot(dep.getTarget()).getSnapshotId();
            Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
            if (snapshot == null)
            {
              throw new AlraNoException("Invalid state! ProjectDependency '" + dep.getId() + "' references invalid snapshot '" + snapshotId +
                                           "'");
            }

            Project project = ProjectFactory.getInstance().findByPrimaryKey(snapshot.getProjectId());
            if (project == null)
            {
              throw new AlraNoException("Invalid state! ProjectDependency '" + dep.getId() + "' references invalid project '" +
                                           snapshot.getProjectId() + "'");
            }

            // Only dependencies whose project short name equals the toolkit name are searched. The
            // first of them holding a value with the given name wins.
            if (!project.getShortName().equals(shortName))
              continue;

            VersioningContext depContext = dep.getTarget();
            Reference<POType.Epv> epvRef = ReferenceHelper.getEpvByName(depContext, epvName);
            Epv epv = EpvFactory.getInstance().findByPrimaryKey(depContext, epvRef);
            if (epv != null)
            {
                return new Pair(epv, epvRef);
            }
          }

          // When no dependency matches, the caller receives a pair of nulls, not null.
          return new Pair<>(null, null);
        }
    }
}
