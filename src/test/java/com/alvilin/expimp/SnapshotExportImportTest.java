package com.alvilin.expimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;

import org.junit.Test;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.PackageObject;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * A snapshot of a process app is exported to a package (RepositoryServices, which hands the
 * export to the export/import Core) and the package is imported again.
 */
public class SnapshotExportImportTest {

    @Test
    public void exportedSnapshotImportsAgain() throws Exception {
        final String user = TestUsers.uniqueName("exp");
        TestUsers.createAdmin(user, "Secret-pw-1");
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                String name = TestUsers.uniqueName("App");
                Pair<Project, Branch> app = repository.createNewProject(name, "Main", null, "exported", false);
                Snapshot snapshot = repository.createSnapshot(app.getSecond().getId(), "v1", "first");

                ExportImportPackage pack = repository.exportWithDependencies(VersioningContext.forSnapshot(snapshot.getId()));
                ExportImportPackageReader reader = pack.createReader();
                try {
                    PackageDescriptor descriptor = reader.getDescriptor();
                    assertEquals(name, descriptor.getTarget().getProject().getName());
                    assertEquals(ID.toExternalString(snapshot.getId()), descriptor.getTarget().getSnapshot().getId());
                    // the app's objects (its installation service, made with the app) travel with their XML
                    PackageObject service = null;
                    for (PackageObject object : descriptor.getObjects().getObjectList()) {
                        if ("Installation Service".equals(object.getName())) {
                            service = object;
                        }
                    }
                    assertEquals("process", service.getType());
                    assertNotNull(reader.getObjectXml(ID.fromExternalString(service.getId())));
                    // the system toolkit it depends on is named as a dependency
                    assertEquals("TWSYS", descriptor.getDependencies().getDependencyArray(0).getProject().getShortName());
                } finally {
                    reader.close();
                }

                // the snapshot is on this server already: the import names it and adds nothing
                assertEquals(VersioningContext.forSnapshot(snapshot.getId()), repository.importPackage(pack, true));
                return null;
            }
        });
    }

    /** UI data of the JDK's values reads back as it was exported; data of another class is not read. */
    @Test
    public void uiDataOfOtherClassesIsNotRead() throws Exception {
        PSExportImportContextImpl context = new PSExportImportContextImpl();
        HashMap<String, Object> uiData = new HashMap<String, Object>();
        uiData.put("label", "Start");
        uiData.put("x", 120);
        assertEquals(uiData, context.importUIDataFromElement(context.exportUIDataToElement("uiData", uiData)));
        try {
            context.importUIDataFromElement(context.exportUIDataToElement("uiData", new org.jdom.Element("layout")));
            fail("UI data of a library class was read");
        } catch (ExportImportException expected) {
        }
    }
}
