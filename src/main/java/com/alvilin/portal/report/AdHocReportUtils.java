package com.alvilin.portal.report;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for the ad hoc report portal pages; every method is static and the constructor
 * holds no state.
 */
public class AdHocReportUtils
{
    public AdHocReportUtils()
    {
    }

    /**
     * Collects the names of the groups the current user belongs to, in the order the security
     * delegate returns them; duplicates from that call are kept.
     */
    private static List<String> getUserGroupNames() throws AlraNoException
    {
        Collection<UserGroup> userGroups = SecurityDelegateFactory.getInstance().newInstance()
            .listCurrentUserGroupMemberships(null);
        List<String> userGroupNames = new ArrayList<String>();
        for (UserGroup userGroup : userGroups)
            userGroupNames.add(userGroup.getName());
        return userGroupNames;
    }


    /**
     * Returns true if at least one active, enabled favorite is exposed as a business data process.
     */
    public static boolean isUserInAuthorsRole() throws AlraNoException
    {
        RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();
        // Only favorites that pass the predicate are returned, so an empty list means no enabled
        // business data process is exposed to this user.
        List<Favorite> exposedProcesses = rsd.getActiveFavoritesWithFilter(new UnaryPredicate<Favorite>() {
            public boolean execute(Favorite fav)
            {
                BPDBusinessProcessDiagramImpl.ExposedType type = BPDBusinessProcessDiagramImpl.ExposedType
                    .fromDbValue(fav.getExposedProcessType());
                // Both tests must hold: a favorite exposed as a business data process but disabled
                // does not count.
                return BPDBusinessProcessDiagramImpl.ExposedType.BUSINESSDATA_PROCESS.equals(type)
                    && fav.getEnabled();
            }
        });

        // A single matching favorite is enough to grant the authors role.
        return exposedProcesses.size() > 0;
    }

    /**
     * Returns the names of all internal security groups.
     */
    public static List<String> getSecurityGroups() throws AlraNoException
    {
        // An empty anonymous Filter adds no condition of its own, so every group the delegate can
        // list comes back before the type filter below.
        List<UserGroup> userGroups = getSecurityDelegate().listGroups(new Filter()
        {

        });
        // Only INTERNAL groups survive; getUserGroupType() must not return null or the equals call
        // throws.
        userGroups = CollectionsFactory.filterCollection(userGroups, new UnaryPredicate<UserGroup>()
        {
            public boolean execute(UserGroup userGroup)
            {
                return userGroup.getUserGroupType().equals(UserGroup.UserGroupType.INTERNAL);
            }
        });

        // Maps each remaining group to its name, in the same order as the filtered list.
        return CollectionsFactory.transformCollection(userGroups,
            new UnaryFunction<UserGroup, String, RuntimeException>()
            {
                public String execute(UserGroup userGroup)
                {
                    return userGroup.getName();
                }
            });
    }

    /**
     * Reconstructs a list of BusinessDataConstraintData objects from information embedded in request
     * Request contains information on how many bdca constraints were defined by the user.
     * Here all bdca constraints are restored
     */
    public static List<AdHocReportData.BusinessDataConstraintData> initBusinessDataConstraintDataListFromRequest(
        HttpServletRequest request)
    {
        List<AdHocReportData.BusinessDataConstraintData> constraints = new ArrayList<AdHocReportData.BusinessDataConstraintData>();
        List<String> bdVarParamList = new ArrayList<String>();

        // Every parameter whose name begins with "bdVar" marks one constraint; the text after the
        // prefix must be a decimal integer index.
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements())
        {
            String paramName = (String) e.nextElement();
            if (paramName.startsWith("bdVar"))
                bdVarParamList.add(paramName);
        }
        // sort the list so we have the same order as it was on the UI
        Collections.sort(bdVarParamList, new Comparator<String>()
        {
            public int compare(String left, String right)
            {
                Integer leftIndex = new Integer(left.substring(("bdVar").length()));
                Integer rightIndex = new Integer(right.substring(("bdVar").length()));
                return leftIndex.compareTo(rightIndex);
            }
        });

        // we have a sorted list of bdca constraints to be put into a list
        // now do this part of code for each
        for (String paramName : bdVarParamList)
        {
            // restore data object for the current bdca
            int bdcIdx = Integer.parseInt(paramName.substring(("bdVar").length()));
            // The sibling fields share the index, so "bdVar3" pairs with "bdType3", "bdCond3" and
            // "bdVal3"; a missing sibling leaves that field null.
            AdHocReportData.BusinessDataConstraintData bdcData = new AdHocReportData.BusinessDataConstraintData();
            bdcData.setType(request.getParameter("bdType" + bdcIdx));
            bdcData.setVar(request.getParameter(paramName));
            bdcData.setOperation(request.getParameter("bdCond" + bdcIdx));
            bdcData.setValue(request.getParameter("bdVal" + bdcIdx));
            constraints.add(bdcData);
        }

        // Empty when the request carries no "bdVar" parameters.
        return constraints;
    }

    private static SecurityDelegate getSecurityDelegate()
    {
        return SecurityDelegateFactory.getInstance().newInstance();
    }
}
