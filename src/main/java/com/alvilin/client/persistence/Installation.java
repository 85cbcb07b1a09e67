/*
 * Installation record that keeps, beside its generated fields, a set of snapshot ids whose
 * instances are migrating. The set goes to and from XML as a "migration" element with one
 * "fromSnapshotId" child per id, in ID external string form. The status is stored as an Integer
 * code and read back through InstallationStatus.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.InstallationAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

public class Installation extends InstallationAutoGen
{

    /**
     * A hash set, so duplicate ids collapse to one and saveXML writes them in the set's iteration
     * order.
     */
    private Set<ID<POType.Snapshot>> snapshotsMigratingInstances = CollectionsFactory.newHashSet();

    public void setStatus(InstallationStatus status)
    {
        // Stores the enum's numeric code; for example, PackageCreated is stored as 2.
        setStatus(Integer.valueOf(status.getStatusCode()));
    }

    public void loadXML(Element rootElement)
    {
        // A missing element leaves the set as it is. Ids found are added to the ones already held,
        // not put in their place.
        Element snapshotsElem = rootElement.getChild("migration");
        if (snapshotsElem != null)
        {
            for (Iterator iter = snapshotsElem.getChildren("fromSnapshotId").iterator(); iter.hasNext();)
            {
                Element snapshotIdElem = (Element) iter.next();
                String snapshotIdString = snapshotIdElem.getText();
                ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(snapshotIdString));
                snapshotsMigratingInstances.add(snapshotId);
            }
        }
    }

    public void saveXML(Element rootElement)
    {
        // A "migration" element is always added, empty when the set is empty, so loadXML on that
        // output adds no ids.
        Element snapshotsElem = new Element("migration");
        for (ID<POType.Snapshot> snapshotId : snapshotsMigratingInstances)
        {
            Element snapshotElem = new Element("fromSnapshotId");
            snapshotElem.setText(ID.toExternalString(snapshotId));
            snapshotsElem.addContent(snapshotElem);
        }
        rootElement.addContent(snapshotsElem);
    }

    public void addSnapshotMigratingInstances(ID<POType.Snapshot> snapshotId)
    {
        snapshotsMigratingInstances.add(snapshotId);
    }

    public void removeSnapshotsMigratingInstances(ID<POType.Snapshot> snapshotId)
    {
        snapshotsMigratingInstances.remove(snapshotId);
    }

    public void removeAllSnapshotsMigratingInstances()
    {
        snapshotsMigratingInstances.clear();
    }

    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances()
    {
        // Returns the live set, so a caller's changes alter this installation's state and what
        // saveXML writes.
        return snapshotsMigratingInstances;
    }

    public void setSnapshotsMigratingInstances(Set<ID<POType.Snapshot>> snapshotsMigratingInstances)
    {
        // Keeps the caller's set itself; later changes to it show up here.
        this.snapshotsMigratingInstances = snapshotsMigratingInstances;
    }

    public InstallationStatus getInstallationStatus()
    {
        // An unknown code throws IllegalArgumentException, and a null status throws
        // NullPointerException on unboxing.
        return InstallationStatus.valueOf(getStatus().intValue());
    }

}
