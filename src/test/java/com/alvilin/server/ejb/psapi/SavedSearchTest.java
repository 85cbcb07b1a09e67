/*
 * Tests that save searches as freshly created users and read them back through one search facade
 * delegate. Each test builds default queries and saves their XML form under unique names. It then
 * compares the XML of what is loaded with the XML that was saved. The names helper turns the
 * listed saved searches into their names for membership and count checks. Calls that depend on the
 * user run inside TestUsers.runAs.
 */
package com.alvilin.server.ejb.psapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.test.TestUsers;

/**
 * Saved searches through the search facade (SearchAPIFacadeDelegate, its session bean and
 * SearchAPIFacadeCore), as the portal's search pages use them: save, list, load and execute.
 */
public class SavedSearchTest {

    private static final String PASSWORD = "Secret-pw-1";

    /**
     * Created once per test object and used inside every runAs action of that test.
     */
    private final SearchAPIFacadeDelegate search = SearchAPIFacadeDelegateFactory.getInstance().newInstance();

    @Test
    public void saveListLoadAndExecute() throws Exception {
        final String user = TestUsers.uniqueName("srch");
        final ID<POType.User> userId = TestUsers.create(user, PASSWORD);
        final String name = TestUsers.uniqueName("mine");
        final Query query = Query.createDefault();
        // Max rows is set before saving, so the XML comparison after loading also covers this
        // setting.
        query.setMaxRows(7);

        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                // The owner's id is passed as a long taken from the ID's BigDecimal. The false
                // flag makes the search personal, as the second test shows.
                search.saveSavedSearch(name, query.toXmlString(), ID.getBigDecimal(userId).longValue(), false);
                assertTrue(names(search.getSavedSearches()).contains(name));
                Query loaded = search.findSavedSearchByName(name);
                // Queries are compared through their XML form on both sides.
                assertEquals(query.toXmlString(), loaded.toXmlString());
                // Only a non-null result is checked; the list of rows may be empty.
                List<Map<String, Object>> rows = search.executeSavedSearch(name);
                assertNotNull(rows);
                return null;
            }
        });
    }

    /**
     * A personal search is seen by its owner only, a shared one by everyone; saving under the same
     * name again replaces the query instead of adding a second search.
     */
    @Test
    public void personalAndSharedSearches() throws Exception {
        final String owner = TestUsers.uniqueName("own");
        final ID<POType.User> ownerId = TestUsers.create(owner, PASSWORD);
        final String other = TestUsers.uniqueName("oth");
        TestUsers.create(other, PASSWORD);
        final String personal = TestUsers.uniqueName("pers");
        final String shared = TestUsers.uniqueName("shrd");
        final Query first = Query.createDefault();
        final Query second = Query.createDefault();
        // second differs from first only in max rows, so the XML that is loaded tells which save
        // took effect.
        second.setMaxRows(3);

        TestUsers.runAs(owner, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                long id = ID.getBigDecimal(ownerId).longValue();
                search.saveSavedSearch(personal, first.toXmlString(), id, false);
                // Same name and same owner as the previous save.
                search.saveSavedSearch(personal, second.toXmlString(), id, false);
                search.saveSavedSearch(shared, first.toXmlString(), id, true);
                List<String> names = names(search.getSavedSearches());
                // Counting occurrences, rather than only checking contains, would catch a second
                // entry added under the same name.
                assertEquals(1, java.util.Collections.frequency(names, personal));
                assertTrue(names.contains(shared));
                assertEquals(second.toXmlString(), search.findSavedSearchByName(personal).toXmlString());
                return null;
            }
        });
        // The other user runs with its own identity: the personal search must not be listed, but
        // the shared one is listed and loads by name.
        TestUsers.runAs(other, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                List<String> names = names(search.getSavedSearches());
                assertFalse(names.contains(personal));
                assertTrue(names.contains(shared));
                assertEquals(first.toXmlString(), search.findSavedSearchByName(shared).toXmlString());
                return null;
            }
        });
    }

    /**
     * Keeps list order and duplicates, so the count check can see a name saved twice.
     */
    private static List<String> names(List<SavedSearch> searches) {
        List<String> names = new ArrayList<String>();
        for (SavedSearch s : searches) {
            names.add(s.getName());
        }
        return names;
    }
}
