/*
 * Checks the remote EJB layer by looking bean homes up in JNDI, narrowing them, creating beans and
 * calling them, as a remote client would. The home helper does the lookup, narrow and cast for
 * every test that needs a bean. One test runs as a fresh admin, so its repository work and the
 * bean call happen under that identity. The last test checks only that a transfer object survives
 * Java serialization.
 */
package com.alvilin.server.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.Map;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.Test;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotWithDependentProjectsTO;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.clientservices.ClientServices;
import com.alvilin.server.ejb.clientservices.ClientServicesHome;
import com.alvilin.server.ejb.expimp.EJSRemoteStatelessExportImportService_41c5d761;
import com.alvilin.server.ejb.expimp.ExportImportServiceHome;
import com.alvilin.server.ejb.expimp.ExportImportServiceInterface;
import com.alvilin.server.ejb.taskservices.TaskFilter;
import com.alvilin.server.ejb.taskservices.TaskServicesHome;
import com.alvilin.server.ejb.taskservices.TaskServicesInterface;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The remote EJB layer on the container stand-in. A client looks an ejb/... home up in
 * JNDI, creates the bean and calls it; the call runs through the wrapper and the bean to the Core.
 */
public class RemoteEjbLayerTest {

    private static <T> T home(String name, Class<T> type) throws Exception {
        // Looks the name up in a new InitialContext and narrows the result to the home interface,
        // as RMI-IIOP requires, before casting it. An unknown name or an incompatible type ends
        // the test with an exception.
        return type.cast(PortableRemoteObject.narrow(new InitialContext().lookup(name), type));
    }

    @Test
    public void aBeanWithGeneratedWrappersIsServedThroughThem() throws Exception {
        ExportImportServiceInterface remote = home("ejb/ExportImportService", ExportImportServiceHome.class).create();
        // The created remote object must be an instance of the generated stateless wrapper class,
        // which shows that calls go through it.
        assertTrue(remote instanceof EJSRemoteStatelessExportImportService_41c5d761);
        try {
            // the Core has no names for priorities
            assertTrue(remote.getNamesForType(null, POType.Priority).isEmpty());
        } finally {
            // The call to remove sits in finally, so the bean is released even when the assertion
            // fails.
            remote.remove();
        }
    }

    @Test
    public void aBeanWithoutBuiltWrappersIsServedByTheContainerAndKeepsTheCoresRules() throws Exception {
        TaskServicesInterface remote = home("ejb/TaskServices", TaskServicesHome.class).create();
        try {
            // A filter with neither a task nor an instance set must be refused by the Core with a
            // "must be set" message.
            remote.findTasks(new TaskFilter());
            fail("a filter without task or instance is refused by the Core");
        } catch (AlraNoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("must be set"));
        }
        TaskFilter filter = new TaskFilter();
        // Task id -1 passes the Core's check but matches no task, so findTasks returns null.
        filter.setTaskId(new BigDecimal(-1));
        assertNull(remote.findTasks(filter));
        remote.remove();
    }

    /** A service of a prior project, not in the current one, is named from that project. */
    @Test
    public void namedIdsAcrossVersionsSearchThePriorProjects() throws Exception {
        String user = TestUsers.uniqueName("ejb");
        TestUsers.createAdmin(user, "Ejb-layer-pw-3");
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> prior = repository.createNewProject(TestUsers.uniqueName("App"), "Main", null, "prior", false);
                // The service is saved only at the tip of the prior project's branch. The current
                // project never contains it.
                TWProcess service = TestProcesses.saveService(VersioningContext.forTipOfBranch(prior.getSecond().getId()), "Old Service");
                Pair<Project, Branch> current = repository.createNewProject(TestUsers.uniqueName("App"), "Main", null, "current", false);
                ClientServices remote = home("ejb/ClientServices", ClientServicesHome.class).create();
                // Asks for process names at the current branch's tip, with the prior project's id
                // as the one extra project to search. The service's name can only come from that
                // prior project.
                Map<ID<POType.TWProcess>, String> names = remote.getNamedIdsAcrossVersions(POType.TWProcess,
                        VersioningContext.forTipOfBranch(current.getSecond().getId()),
                        Collections.singletonList(prior.getFirst().getId()), null, false);
                assertEquals("Old Service", names.get(service.getId()));
                return null;
            }
        });
    }

    /** A toolkit snapshot with its dependent projects, as the repository services return it to a remote client, serializes. */
    @Test
    public void snapshotWithDependentProjectsGoesOverTheWire() throws Exception {
        SnapshotWithDependentProjectsTO snapshot = new SnapshotWithDependentProjectsTO();
        snapshot.setSnapshot(new Snapshot());
        Project project = new Project();
        project.setName("Toolkit");
        snapshot.addDependentProject(project);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The object is written into memory with Java serialization. Any reachable object that is
        // not Serializable would make writeObject throw NotSerializableException.
        new ObjectOutputStream(bytes).writeObject(snapshot);
        Object received = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The dependent project's name is read back from the deserialized copy, which shows the
        // collection survived the round trip.
        assertEquals("Toolkit", ((SnapshotWithDependentProjectsTO) received).getDependentProjects().iterator().next().getName());
    }
}
