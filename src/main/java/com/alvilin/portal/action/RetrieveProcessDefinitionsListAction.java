/*
 * Builds an XML list of startable process diagrams from all favorites, stores it in the request
 * attribute xmlResponse and forwards to SUCCESS. A filter keeps BPD favorites of the startable
 * exposed type whose snapshot is both active and default, or that are tip favorites. As it runs,
 * the filter also records each kept non-tip favorite by item reference. The main loop then drops
 * tip favorites shadowed by such a non-tip one, resolves each remaining diagram's name and
 * project, and groups rows by name in sorted order. Project names are written only when a diagram
 * name occurs more than once.
 */
package com.alvilin.portal.action;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RetrieveProcessDefinitionsListAction extends Action {

  /**
   * Tags are written literally; each BPD element holds NAME, REF, VERSION and PROJECT children in
   * that order.
   */
  private final static String BPD_LIST_TAG = "<BPDLIST>";
  private final static String BPD_LIST_TAG_END = "</BPDLIST>";
  private final static String BPD_TAG = "<BPD>";
  private final static String BPD_TAG_END = "</BPD>";
  private final static String NAME_TAG = "<NAME>";
  private final static String NAME_TAG_END = "</NAME>";
  private final static String VC_TAG = "<VERSION>";
  private final static String VC_TAG_END = "</VERSION>";
  private final static String REF_TAG = "<REF>";
  private final static String REF_TAG_END = "</REF>";
  private final static String PROJECT_TAG = "<PROJECT>";
  private final static String PROJECT_TAG_END = "</PROJECT>";
  private static final Logger log = Logger.getLogger(RetrieveProcessDefinitionsListAction.class);

  @SuppressWarnings("unchecked")
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp) throws Exception {
    // The filter below fills this map while it runs, so the map is complete only after
    // filterCollection returns. The loop relies on it to find tip favorites that have a non-tip
    // favorite with the same ref.
    final Map<Reference<POType.BPD>, Favorite> nonTipFavoritesByRef = new HashMap<Reference<POType.BPD>, Favorite>();
    UnaryPredicate<Favorite> filter = new UnaryPredicate<Favorite>() {
    public boolean execute(Favorite favorite) {
        if (POType.BPD.equals(favorite.getItemType()) &&
            BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue().equals(favorite.getExposedProcessType())) {
          // now make sure this is active and default
          try {
            // Every startable BPD favorite gets a snapshot lookup, tip ones included. If the
            // lookup fails, the favorite is logged and dropped instead of failing the request.
            Snapshot s = SnapshotFactory.getInstance().findByPrimaryKey(favorite.getSnapshotId());
            // For example, a tip favorite on an inactive snapshot is kept, but a non-tip favorite
            // on an active, non-default snapshot is rejected.
            if ((s.getIsActive() && s.getIsDefault()) || favorite.getTip()) {
              if (!favorite.getTip())
                nonTipFavoritesByRef.put(favorite.getItemRef(), favorite);
              
              return true;
            }
          }
          catch (AlraNoException e) {
            log.error("Cannot find Snapshot" + e.getMessage());
          }
        }
        return false;
      }
    };
    // nonTipFavoritesByRef is filled as a side effect of this call, before the loop below reads
    // it.
    List<Favorite> favorites = CollectionsFactory.filterCollection(FavoriteFactory.getInstance().findAll(), filter);
    // The three index constants name the slots of each row array: external ref, external
    // versioning context and project name.
    final int ARRAY_SIZE = 3;
    final int REF_INDEX = 0;
    final int VC_INDEX = 1;
    final int PROJ_INDEX = 2;
    // The TreeMap keeps diagram names in natural String order, so the XML lists them sorted by
    // code point. Rows with the same name stay in favorite iteration order within their list.
    Map<String, List<String []>> bpdListByBpdName = new TreeMap<String, List<String []>>();
    // Rows are counted per diagram name after tip shadowing, so a skipped tip favorite never
    // counts as a duplicate. For example, two kept rows named Hire in projects A and B give a
    // count of 2, so both rows print their project name.
    Map<String, Integer> dupMap = new HashMap<String, Integer>();

    for (Favorite favorite : favorites) {
      POType type = favorite.getItemType();
      // The snapshot's versioning context is used both to load the diagram and as the VERSION
      // text.
      VersioningContext rootContext = VersioningContext.forSnapshot(favorite.getSnapshotId());
       
      if (POType.BPD.equals(type)) {
        // skip a tip favorite when a non-tip favorite with the same ref is in the list
        if (favorite.getTip() && nonTipFavoritesByRef.containsKey(favorite.getItemRef()))
          continue;
        
        Reference<POType.BPD> bpdRef = POType.BPD.cast(favorite.getItemRef());
        BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(rootContext, bpdRef);

        // The snapshot is looked up again here, and a failure at this point is not caught, so it
        // propagates out of execute.
        Snapshot s = SnapshotFactory.getInstance().findByPrimaryKey(favorite.getSnapshotId());
        Project project = ProjectFactory.getInstance().findByPrimaryKey(s.getProjectId());

        String [] bpdData = new String[ARRAY_SIZE];
        bpdData[REF_INDEX] = Reference.toExternalString(bpdRef); 
        bpdData[VC_INDEX] = VersioningContext.toExternalString(rootContext);
        bpdData[PROJ_INDEX] = project.getName();
        Integer count = dupMap.get(bpd.getName());
        count = count == null ? new Integer(1).intValue() : count.intValue() + 1;
        dupMap.put(bpd.getName(), count);
        // The put after add stores the same list again on an existing key; it matters only when a
        // fresh list was just created.
        List<String []> entry = bpdListByBpdName.get(bpd.getName());
        if (entry == null)
          entry = new ArrayList<String []>();
        entry.add(bpdData);
        bpdListByBpdName.put(bpd.getName(), entry);
      }
      else if (log.isDebugEnabled())
        log.debug("Expected only type bpd but found " + type.getName());
    }
    
    StringBuilder xml = new StringBuilder();
    xml.append(BPD_LIST_TAG + "\n");
    for (String bpdName : bpdListByBpdName.keySet()) {
      for (String bpdData[] : bpdListByBpdName.get(bpdName)) {
        xml.append(BPD_TAG + "\n");
        // Name and project are escaped; ref and version strings are inserted as given.
        xml.append(NAME_TAG + escapeXml(bpdName) + NAME_TAG_END);
        xml.append(REF_TAG + bpdData[REF_INDEX] + REF_TAG_END);
        xml.append(VC_TAG + bpdData[VC_INDEX] + VC_TAG_END + "\n");
        xml.append(PROJECT_TAG);
        Integer dupCount = dupMap.get(bpdName);
        // When a name is unique, the literal text null is written, so the output reads
        // <PROJECT>null</PROJECT> rather than an empty element.
        if (dupCount != null && dupCount > 1) {
          xml.append(escapeXml(bpdData[PROJ_INDEX]));
        } else {
          xml.append("null");
        }

        xml.append(PROJECT_TAG_END + "\n");
        xml.append(BPD_TAG_END);
      }
    }
    xml.append(BPD_LIST_TAG_END + "\n");
    req.setAttribute("xmlResponse", xml.toString());
    return mapping.findForward("SUCCESS");
  }

  /**
   * Replaces the five XML special characters with entity references, so "R&D <v2>" becomes
   * "R&amp;D &lt;v2&gt;". A null input returns null, which StringBuilder.append writes as the text
   * null.
   */
  private static String escapeXml(String s) {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
