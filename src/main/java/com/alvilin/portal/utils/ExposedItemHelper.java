/*
 * Builds the sorted lists of favorites the portal exposes: project pages, startable services or
 * processes, and scoreboards. Each public getter fetches active favorites through a services
 * delegate and passes them to a builder that turns them into FavoriteDetails, applies
 * renameFavorites and sorts the result. Projects and startables share createFavoriteDetails, which
 * orders by display name; scoreboards go through createFavoriteDetailsForScoreboards, which puts
 * the four standard scoreboards first in a fixed order. A caught failure is logged and produces an
 * empty list rather than null.
 */
package com.alvilin.portal.utils;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.ScoreboardAPIDelegateFactory;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExposedItemHelper
{

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ExposedItemHelper.class);

	public static List<FavoriteDetails> getExposedProjects() throws AlraNoException {
        List<FavoriteDetails> returnList = CollectionsFactory.newArrayList();
        try {
            RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();
            // Only active favorites whose service is exposed as a project page are fetched.
            List<Favorite> projectFavorites = rsd.getActiveFavoriteOfServiceExposeType(
                    TWProcess.ExposedType.PROJECT_PAGE);
            returnList = createFavoriteDetails(projectFavorites);
        } catch (AlraNoException e) {
            logger.error("Exception in getExposedProjects", e);
        }
        return returnList;
    }

    public static List<FavoriteDetails> getExposedStartables() throws AlraNoException
    {
        List<FavoriteDetails> returnList = CollectionsFactory.newArrayList();

        try
        {
            RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();

            List<Favorite> startableFavorites = rsd.getActiveFavoritesWithFilter(
                    new UnaryPredicate<Favorite>(){
                public boolean execute(Favorite fav)
                {
                    TWProcess.ExposedType exposedServiceType =
                            TWProcess.ExposedType.fromDbValue(fav.getExposedServiceType());
                    BPDBusinessProcessDiagramImpl.ExposedType exposedProcessType =
                            BPDBusinessProcessDiagramImpl.ExposedType.fromDbValue(fav.getExposedProcessType());

                    // A favorite is kept if either its service type is a startable service or its
                    // process type is a startable process; one of the two is enough.
                    return ((TWProcess.ExposedType.STARTABLE_SERVICE.equals(exposedServiceType) ||
                            BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.equals(exposedProcessType)));
                }

            });

            returnList = createFavoriteDetails(startableFavorites);

        }
        catch (AlraNoException e)
        {
            logger.error("Exception in getExposedStartables", e);
        }
        return returnList;
    }


    public static List<FavoriteDetails> getExposedScoreboards()
    {
        List<FavoriteDetails> returnList = CollectionsFactory.newArrayList();

        try
        {
            ClientServicesDelegate csd =
                    ClientServicesDelegateFactory.getInstance().newInstance();

            //get the up to date favorites
            List<Favorite> scoreboardFavorites = CollectionsFactory.newArrayList(
                    ScoreboardAPIDelegateFactory.getInstance().newInstance().getScoreboardFavorites());
                // Any exception from fetching or building, checked or not, is logged and leaves
                // returnList as the empty list created above.
                returnList = createFavoriteDetailsForScoreboards(scoreboardFavorites);
        }
        catch (Exception e)
        {
            logger.error("Exception in getExposedScoreboards", e);

        }
        return returnList;
    }

    /**
     * Unlike the scoreboard builder, this one lets AlraNoException reach its caller, where the
     * public getters catch it.
     */
    protected static List<FavoriteDetails> createFavoriteDetails(List<Favorite> favorites)
        throws AlraNoException
    {
        ClientServicesDelegate csd = ClientServicesDelegateFactory.getInstance().newInstance();

        List<FavoriteDetails> listOfFavoriteDetails = new ArrayList<FavoriteDetails>();
        // Details come from a map's values, whose order is not fixed, so the sort below settles
        // the final order.
        listOfFavoriteDetails.addAll(csd.getFavoriteDetailsList(favorites).values());
        List<FavoriteDetails> renamedListOfFavoriteDetails = csd.renameFavorites(listOfFavoriteDetails);
        // Sorts the renamed list in place by display name, so renameFavorites must return a
        // modifiable list with non-null display names; e.g. "Billing", "Audit" become "Audit",
        // "Billing".
        Collections.sort(renamedListOfFavoriteDetails, new Comparator<FavoriteDetails>()
        {
            public int compare(FavoriteDetails fav1, FavoriteDetails fav2)
            {
                return fav1.getDisplayName().compareTo(fav2.getDisplayName());
            }
        });
        return renamedListOfFavoriteDetails;
    }

    /**
     * Maps the names and order of the standard scoreboards
     */
    private static Map<String, Integer> sbDisplayNames = CollectionsFactory.<String, Integer>buildMap(
        Arrays.asList(Pair.create("My Performance", 0),
                      Pair.create("My Team Performance", 1),
                      Pair.create("Process Performance", 2),
                      Pair.create("SLA Overview", 3)));

    /**
     * Method for creating favoriteDetails for scoreboards. The standard scoreboards come first,
     * ordered by the map above; all other scoreboards follow, sorted by display name.
     * Used the returnList because if an exception occurs we can just return the empty list
     * versus null
     * @param favorites List<FavoriteObjects>
     * @return returnList List<FavoriteDetails>
     */
    protected static List<FavoriteDetails> createFavoriteDetailsForScoreboards(List<Favorite> favorites)
    {
        // Stays empty until the merged list is built at the end, so a failure at any step returns
        // an empty list, never a partial one.
        List<FavoriteDetails> returnList = CollectionsFactory.newArrayList();
        try
        {
			ClientServicesDelegate csd = ClientServicesDelegateFactory.getInstance().newInstance();
			List<FavoriteDetails> listOfFavoriteDetails = new LinkedList<FavoriteDetails>();
            listOfFavoriteDetails.addAll(csd.getFavoriteDetailsList(favorites).values());
            List<FavoriteDetails> renamedListOfFavoriteDetails = csd.renameFavorites(listOfFavoriteDetails);


            /**
             * Splits the scoreboards into two lists, one list is the stock scoreboards
             * the other list is all the other scoreboards
             */
            List<FavoriteDetails> stockScoreboards = CollectionsFactory.newLinkedList();
            List<FavoriteDetails> otherScoreboards = CollectionsFactory.newLinkedList();
            // Each renamed detail lands in exactly one of the two lists, decided by whether its
            // item name is a key of sbDisplayNames.
            for(FavoriteDetails details: renamedListOfFavoriteDetails)
            {
                // Membership is checked on the item name, and the sort below looks up the item
                // name as well.
                if(sbDisplayNames.containsKey(details.getItemName()))
                {
                    stockScoreboards.add(details);
                    continue;
                }
                otherScoreboards.add(details);
            }

            /**
             * Sorts the stock scoreboards based on the order in the map
             */
            Collections.sort(stockScoreboards, new Comparator<FavoriteDetails>()
            {
                public int compare(FavoriteDetails fav1, FavoriteDetails fav2)
                {
                    // Sort keys are the map's indexes, so "SLA Overview" (3) follows "My
                    // Performance" (0) whatever their display names are.
                    Integer i1 = sbDisplayNames.get(fav1.getItemName());
                    Integer i2 = sbDisplayNames.get(fav2.getItemName());
                    // Every stock scoreboard's item name is a map key, so the index is never null.
                    return i1.compareTo(i2);
                }
            });

            /**
             * sorts the other scoreboards based on display name
             */
            Collections.sort(otherScoreboards, new Comparator<FavoriteDetails>()
            {
                public int compare(FavoriteDetails fav1, FavoriteDetails fav2)
                {
                    // The remaining scoreboards are ordered by display name after renaming, not by
                    // item name.
                    return fav1.getDisplayName().compareTo(fav2.getDisplayName());
                }
            });

            /**
             * puts all the scoreboards together
             */
            returnList = new LinkedList<FavoriteDetails>();
            returnList.addAll(stockScoreboards);
            // Example: item names "SLA Overview", "Zeta", "My Performance", "Alpha" end up as My
            // Performance, SLA Overview, then the other two by display name.
            returnList.addAll(otherScoreboards);

        }
        catch (Exception e)
        {
            logger.error("Exception in createFavoriteDetailsForScoreboards", e);
        }
        return returnList;
    }

}
