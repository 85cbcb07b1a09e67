/*
 * Keeps one handler instance per library PO type and routes library requests to them. The handlers
 * are created and registered in the private constructor, which runs on the first getInstance call;
 * lookups then go through the type-keyed map. Reads of one type, one id or the whole library run
 * inside a versioned read access for the given context. A separate pair of helpers rebuilds a tree
 * element, or just the name, from version summary XML.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.schema.versionsummary.VersionSummaryDocument;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

/**
 * Registry of the library handlers, keyed by PO type.
 *
 */
public class LibraryHandlerFactory {

    /**
     * Keyed by each handler's own getPOType value, so a handler is found by the type of the item
     * or id being asked about.
     */
    private Map<POType, VersionedLibraryHandler> libraryHandlers = CollectionsFactory.newHashMap();

    /**
     * Every handler the factory can serve must be registered here; a type with no entry gets an
     * empty list from getLibraryElements and an exception from getLibraryElement.
     */
    private LibraryHandlerFactory() {
        registerLibraryHandler(new BPDLibraryHandler());
        registerLibraryHandler(new ParticipantLibraryHandler());
        registerLibraryHandler(new ServiceLibraryHandler());
        registerLibraryHandler(new ReportLibraryHandler());
        registerLibraryHandler(new ScoreboardLibraryHandler());

        registerLibraryHandler(new ConnectorLibraryHandler());
        registerLibraryHandler(new IDLibraryHandler());
        registerLibraryHandler(new TWClassLibraryHandler());
        registerLibraryHandler(new EPVLibraryHandler());
        registerLibraryHandler(new UserAttributeDefinitionLibraryHandler());
        registerLibraryHandler(new TrackingGroupLibraryHandler());
        registerLibraryHandler(new TimingIntervalLibraryHandler());
        registerLibraryHandler(new WebServiceLibraryHandler());
        registerLibraryHandler(new TWResourceLibraryHandler());
        registerLibraryHandler(new UCALibraryHandler());
        registerLibraryHandler(new ResourceBundleGroupLibraryHandler());
        registerLibraryHandler(new InfoPathFormLibraryHandler());
        registerLibraryHandler(new ExternalActivityLibraryHandler());
        registerLibraryHandler(new MetricLibraryHandler());
        registerLibraryHandler(new SLALibraryHandler());
        registerLibraryHandler(new SimulationScenarioLibraryHandler());
        registerLibraryHandler(new HistoricalScenarioLibraryHandler());
        registerLibraryHandler(new OrgChartLibraryHandler());
        registerLibraryHandler(new ManagedAssetLibraryHandler());
        registerLibraryHandler(new EnvironmentVariableSetLibraryHandler());
    }


    private void registerLibraryHandler( VersionedLibraryHandler handler) {
        // A second handler reporting the same type would replace the first, since the map keeps
        // one value per key.
        libraryHandlers.put( handler.getPOType(), handler );
    }

    private static LibraryHandlerFactory libraryHandlerFactory;


    /**
     * Builds the registry on the first call and returns the same instance afterwards.
     */
    public static LibraryHandlerFactory getInstance() {
        if(libraryHandlerFactory==null)
            libraryHandlerFactory =new LibraryHandlerFactory();
        return libraryHandlerFactory;
    }

    public <T extends POType<T>> Collection<TWTreeElement<T>> getLibraryElements(VersioningContext versioningContext, final T type) throws com.alvilin.core.AlraNoException {
        return VersionedAccess.get().readAccess(versioningContext, new AlraNoCallable<Collection<TWTreeElement<T>>, AlraNoException>() {
            public Collection<TWTreeElement<T>> call() throws AlraNoException {
                // An unregistered type is not an error here: the lookup returns null and the
                // caller gets an empty collection.
                LibraryHandler handler = getLibraryHandler(type);
                if (handler != null) {
                    return handler.getLibraryElements();
                }
                return Collections.emptyList();
            }
        });
    }

    public <T extends POType<T>> TWTreeElement<T> getLibraryElement(VersioningContext versioningContext, final ID<T> id) throws AlraNoException {
        return VersionedAccess.get().readAccess(versioningContext, new AlraNoCallable<TWTreeElement<T>, AlraNoException>() {
            public TWTreeElement<T> call() throws AlraNoException {
                LibraryHandler handler = getLibraryHandler(id.getType());
                if (handler != null) {
                    return handler.getLibraryElement(id);
                }
                // Unlike the list lookup, a single-element request for an unregistered type fails
                // with an exception naming the type.
                throw new AlraNoException("no library handler for "+id.getType());
            }
        });
    }

    public Collection<TWTreeElement> getLibrary(VersioningContext versioningContext) throws AlraNoException {
        // The refresh timing period is begun before the read and ended in the finally block, so it
        // is closed even when a handler throws.
        final int period = ProcessServerInstrumentations.libraryRefreshPeriod.begin();
        try {
            return VersionedAccess.get().readAccess(versioningContext, new AlraNoCallable<Collection<TWTreeElement>, AlraNoException>() {
                public Collection<TWTreeElement> call() throws AlraNoException {
                    List<TWTreeElement> all = CollectionsFactory.newArrayList();
                    // Collects from every registered handler; the result follows the hash map's
                    // iteration order, so types do not appear in the order the handlers were
                    // registered.
                    for (Iterator iterator = libraryHandlers.values().iterator(); iterator.hasNext();) {
                        LibraryHandler handler = (VersionedLibraryHandler) iterator.next();
                        Collection<TWTreeElement> col = handler.getLibraryElements();
                        // A handler that returns null adds nothing, instead of failing the whole
                        // refresh.
                        if (col != null) {
                            all.addAll(col);
                        }
                    }
                    return all;
                }
            });
        } finally {
            ProcessServerInstrumentations.libraryRefreshPeriod.end(period);
        }
    }

    public VersionedLibraryHandler getLibraryHandler(POType type) throws AlraNoException {
        return libraryHandlers.get(type);
    }


     /**
      * Rebuilds a tree element from the fields of a version summary document; null or empty input
      * returns null.
      */
     public TWTreeElement getTreeElementFromVersionSummaryXML(String versionSummaryXML) {
         if (versionSummaryXML != null && versionSummaryXML.length() > 0) {
             try {
                 VersionSummaryDocument vsDoc = VersionSummaryDocument.Factory.parse(versionSummaryXML);
                 String lastModified = vsDoc.getVersionSummary().getLastModified();
                 String lastModifiedBy = vsDoc.getVersionSummary().getLastModifiedBy();
                 // An empty or missing lastModified or lastModifiedBy becomes null. Otherwise
                 // lastModified must match the Timestamp.valueOf pattern yyyy-[m]m-[d]d hh:mm:ss,
                 // and a badly formed value throws IllegalArgumentException, which is not caught
                 // here. A new UUID is generated on each call for one identifier instead of being
                 // read from the XML.
                 POVersionSummary versionSummary = new POVersionSummary(ID.fromExternalString(vsDoc.getVersionSummary().getId()),
                         TWUUID.fromString(vsDoc.getVersionSummary().getRootId()), TWUUID.fromString(vsDoc.getVersionSummary().getVersionId()),
                         TWUUID.newUUID(), vsDoc.getVersionSummary().getName(), vsDoc.getVersionSummary().getDescription(),
                         vsDoc.getVersionSummary().getGuid(), lastModified != null && lastModified.length() > 0 ? Timestamp.valueOf(lastModified) : null,
                         lastModifiedBy != null && lastModifiedBy.length() > 0 ? ID.fromExternalString(lastModifiedBy) : null, vsDoc.getVersionSummary().getXml(), BigDecimal.ZERO, "");
                 // The handler is chosen by the summary's type, and it builds the element
                 // including tags.
                 VersionedLibraryHandler handler = getLibraryHandler(versionSummary.getType());
                 return handler.createTreeElementWithTags(versionSummary);
             } catch (XmlException e) {
                 // Both parse failures and handler failures leave as unchecked exceptions, so
                 // callers need no throws clause.
                 throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
             } catch (AlraNoException e) {
                 throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
             }
         } else {
             return null;
         }
     }

    /**
     * Static and independent of the registry: it parses the summary only to read its name. It
     * returns null for null or empty input and throws an unchecked exception for malformed XML.
     */
    public static String getNameFromVersionSummaryXML(String versionSummaryXML) {
        if (versionSummaryXML != null && versionSummaryXML.length() > 0) {
            try {
                VersionSummaryDocument vsDoc = VersionSummaryDocument.Factory.parse(versionSummaryXML);
                return vsDoc.getVersionSummary().getName();
            } catch (XmlException e) {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
        } else {
            return null;
        }
    }
}
