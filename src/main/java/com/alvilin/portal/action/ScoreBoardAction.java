/*
 * Loads the favorite named by the form's external id string and asks the scoreboard delegate for
 * its content, using a request model tied to that favorite's snapshot. The favorite and the
 * generated content are then exposed as request attributes for the SUCCESS view.
 */
package com.alvilin.portal.action;

import com.alvilin.client.delegate.ScoreboardAPIDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ScoreBoardAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
      HttpServletRequest req, HttpServletResponse resp) throws Exception {
    DynaActionForm form = (DynaActionForm) actionForm;

    String idString = form.getString("id");
    // The form text is parsed into a generic ID and then narrowed to a Favorite ID by
    // POType.Favorite.cast before the lookup.
    ID<POType.Favorite> id = POType.Favorite.cast(ID.fromExternalString(idString));
    Favorite scoreboard = FavoriteFactory.getInstance().findByPrimaryKey(id);

    HttpRequestModel requestModel = HttpRequestModelFactory.getInstance().createModel(req);
    // The model carries the favorite's snapshot id and tip flag into getScoreboardContent, so it
    // must be set before that call.
    requestModel.setVersioningContext(VersioningContext.forRuntime(scoreboard.getSnapshotId(), scoreboard.getTip()));
    String content = ScoreboardAPIDelegateFactory.getInstance().newInstance()
        .getScoreboardContent(scoreboard.getId(), requestModel);

    req.setAttribute("scoreboard", scoreboard);
    req.setAttribute("content", content);
    return mapping.findForward("SUCCESS");
  }
}
