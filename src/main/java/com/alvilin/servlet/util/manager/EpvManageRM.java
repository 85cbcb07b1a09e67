/*
 * Handles the form that adds, edits or removes a value of an EPV variable. execute sends requests
 * carrying zRemove to executeDelete and all others to executeUpdate; each returns null on success
 * or a message for the user. A successful add or edit answers with a script that reloads the
 * opening window and closes the popup. A message sends the user back to a form page, with the
 * request's EPV, context, variable, value and mode parameters echoed back. Both paths compare
 * effective times with the server time, so a value can be created, moved or removed only while its
 * effective moment lies in the future.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.validation.Validator;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvManageRM
        extends RequestManager
{
  ////////////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  ////////////////////////////////////////////////////////////////////////////////
  public static final String fileVersion = "#%#Id#%#";

  private static final Category logCat = Logger.getLogger(EpvManageRM.class.getName());

  /**
   * Returns the cache key to describe this request manager
   */
  public static String getCacheKey()
  {
    return "Epv.Manage";
  }

  /**
   * Constructor
   */
  public EpvManageRM(ServletContext context)
  {
  }

  /**
   * Execution entry point
   */
  public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response) throws LswServletException
  {
    String msg = null;

    // delete?
    if (request.getParameter("zRemove") != null)  // remove EPV
    {
      // Only the presence of zRemove matters, not its value.
      msg = executeDelete(context,request);
    }
    else
    {
      msg = executeUpdate(request); // add/edit

      // A null message means the value was saved, so the popup reloads its opener to show the
      // change and then closes itself.
      if (msg == null)
      {
        doWindowScript(request,
                       response,
                       null,
                       "window.opener.document.location.reload(true);"
                       + "window.close();");
        // No page is chosen here, because the response already carries the window script.
        return new Result(true);
      }

    }

    Result result = null;

    // Reached on every delete, whether or not it succeeded, and on an add or edit that produced a
    // message. A delete goes back to cs_epv.lsw, and a failed add or edit goes back to
    // epv_variable_value.lsw.
    if (request.getParameter("zRemove") != null)
      result = new Result("cs_epv.lsw", msg);
    else
      result = new Result("epv_variable_value.lsw", msg);

    // The form parameters are passed back unchanged so the target page can show the same EPV,
    // versioning context and variable again.
    result.addparam.put("zEpvRef"         ,request.getParameter("zEpvRef"         ));
    result.addparam.put("zContext"        ,request.getParameter("zContext"        ));
    result.addparam.put("zEpvVarId"       ,request.getParameter("zEpvVarId"       ));
    result.addparam.put("zEpvVarValueId"  ,request.getParameter("zEpvVarValueId"  ));
    result.addparam.put("zMode"           ,request.getParameter("zMode"           ));

    return result;
  }

/**
 * Update an epv variable value or add new one
 *
 * @param request The wrapper for the request.
 * @throws LswServletException
 */
private String executeUpdate(LswRequestWrapper request)
    throws LswServletException
  {
    // Every exception, including parse and conversion failures, is wrapped in LswServletException.
    // Validation problems are not thrown; they are returned as message strings.
    try
    {
      // Get parameters
      String zMode = request.getParameter("zMode");
      String zEffDate = request.getParameter("zEffDate");
      String zEffTime = request.getParameter("zEffTime");
      String zValue = request.getParameter("zValue");
      String zReason = request.getParameter("zReason");
      String refString = request.getParameter("zEpvRef");
      Reference<POType.Epv> epvRef = POType.Epv.cast(Reference.fromExternalString(refString));

      // Get the versioning context
      VersioningContext context = VersioningContext.fromExternalString(request.getParameter("zContext"));
      // A new value gets the context's branch id only when the context is at the tip, and the
      // snapshot id only otherwise; the other id stays null.
      boolean tip = context.isTip();
      ID<POType.Snapshot> snapshotId = tip ? null : context.getSnapshotId();
      ID<POType.Branch> branchId = tip ? context.getBranchId() : null;

      // Find EPV variable
      ID<POType.EpvVar> varId = POType.EpvVar.cast(ID.fromExternalString(request.getParameter("zEpvVarId")));
      Epv epv;
      // The EPV is read in the request's versioning context. Its variables are scanned in order,
      // and the first one whose variable id equals zEpvVarId is used.
      epv = EpvFactory.getInstance().findByPrimaryKey(context, epvRef, false);
      EpvVar epvVar = null;
      for (EpvVar current : epv.getEpvVars())
        if (current.getEpvVarId().equals(varId))
        {
          epvVar = current;
          break;
        }

      // Continue if EPV exists
      if (epvVar != null)
      {
        // Convert Effective DateTime String to actual date
        PageInfo info = PageInfoCache.getPageInfo(request.getRequest());
        Validator dateValidator = info.getFieldDefinition("zEffDate").getValidator();
        Validator timeValidator = info.getFieldDefinition("zEffTime").getValidator();
        Calendar dateCal = new GregorianCalendar();
        Calendar timeCal = new GregorianCalendar();
        // Date and time arrive as two fields, each converted by the validator the page defines for
        // it. The result takes year, month and day from the first field and hour, minute and
        // second from the second. For example, a time field of 14:30:05 yields that day at
        // 14:30:05 local time, with milliseconds zero.
        dateCal.setTime((Date)dateValidator.convert(zEffDate));
        timeCal.setTime((Date)timeValidator.convert(zEffTime));
        Date effectiveDate = new GregorianCalendar(dateCal.get(Calendar.YEAR),
                                                   dateCal.get(Calendar.MONTH),
                                                   dateCal.get(Calendar.DATE),
                                                   timeCal.get(Calendar.HOUR_OF_DAY),
                                                   timeCal.get(Calendar.MINUTE),
                                                   timeCal.get(Calendar.SECOND)).getTime();
        Timestamp effectiveTimestamp = new Timestamp(effectiveDate.getTime());

        // Create new or fetch existing EPV variable value
        EpvVarValue value = null;

        // Mode A creates a new value bound to this variable and to the versioning context; any
        // other mode loads the existing value named by zEpvVarValueId.
        if (zMode.equals("A"))
        {
          value = EpvVarValueFactory.getInstance().create();
          // The variable reference reuses the EPV reference's dependency path together with the
          // variable's own id.
          value.setEpvVarRef(new Reference(epvRef.getDependencyPath(), epvVar.getId()));
          value.setEpvVarId(epvVar.getId());
          value.setSnapshotId(snapshotId);
          value.setBranchId(branchId);
          value.setTip(tip);
        }
        else
        {
          ID<POType.EpvVarValue> valueId =
              POType.EpvVarValue.cast(ID.fromExternalString(request.getParameter("zEpvVarValueId")));
          value = EpvVarValueFactory.getInstance().findByPrimaryKey(valueId);
        }

        // Ensure same Effective Date & Time cannot exist for two value objects
        for (EpvVarValue current : epvVar.getEpvVarValues(context))
          if (!current.getId().equals(value.getId()) &&
              current.getEffectiveOn() != null &&
              !value.equals(current) &&
              current.getEffectiveOn().compareTo(effectiveTimestamp) == 0)
          {
            // Reached when another value of this variable in the same context, different both by
            // id and by equals, has an effective time comparing equal to the new one. The value
            // being edited is skipped, so saving it again at its own time is allowed.
            if (logCat.isDebugEnabled())
              logCat.debug("An EPV Variable Value with this Effective Date already exists...");
            return "An EPV Variable Value with this Effective Date already exists...";
          }

        // Cannot set EPV values in the past
        Date currentTime = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();
        // The duplicate check runs first, so a past time that also collides with another value
        // reports the duplicate message. The comparison uses the time reported by the client
        // services delegate.
        if (effectiveDate.before(currentTime))
        {
          if (logCat.isDebugEnabled())
            logCat.debug("Cannot Add/Update EPV variable with Effective Date in the past...");
          return "Cannot Add/Update EPV variable with Effective Date in the past...";
        }

        // save the value
        effectiveTimestamp.setNanos(0);
        value.setEffectiveOn(effectiveTimestamp);
        value.setValue(zValue);
        value.setReason(zReason);
        EpvVarValueFactory.getInstance().save(value);
      }
      else
      {
        if (logCat.isDebugEnabled())
          logCat.debug("Cannot Add/Update EPV variable value. " +
              "No EPV variable exists with ID = " + varId);
        // A variable id not found in the EPV is reported as a message rather than as an exception.
        return "Cannot Add/Update EPV variable value. " +
               "No EPV variable exists with ID = " + varId;
      }
    }
    catch (Exception e)
    {
      throw new LswServletException(logCat, e);
    }

    // Null tells execute the save succeeded.
    return null;
  }

/**
 * Delete an Epv Variable Value if effective time has not occured
 *
 * @param request The wrapper allows the request to be seen as an http
 *   request and also a LSW specific request
 * @throws LswServletException
 */
public String executeDelete(ServletContext context, LswRequestWrapper request) throws LswServletException
  {
    String msg = null;

    try
    {
      // A value is removed only when its effective time is strictly after the server time. A value
      // already in force, or one taking effect at exactly this moment, is kept, and a message is
      // returned instead.
      Date serverTime = ClientServicesDelegateFactory.getInstance().newInstance().getServerTime();

      ID<POType.EpvVarValue> valueId =
          POType.EpvVarValue.cast(ID.fromExternalString(request.getParameter("zEpvVarValueId")));
      EpvVarValue value = EpvVarValueFactory.getInstance().findByPrimaryKey(valueId);

      // When no value comes back, msg stays null and nothing is removed.
      if (value != null)
      {
        if (value.getEffectiveOn().after(serverTime))
        {
          if (logCat.isDebugEnabled())
            logCat.debug("Deleting EPV variable value = " + valueId);
          EpvVarValueFactory.getInstance().remove(value);
        }
        else
        {
          if (logCat.isDebugEnabled())
            logCat.debug("Cannot delete EPV variable value with effective date in the past...");
          msg = "Cannot delete EPV variable value with effective date in the past...";
        }
      }
    }
    catch(Exception e)
    {
      // Only the exception's message is carried into LswServletException here, whereas
      // executeUpdate passes the exception itself.
      throw new LswServletException(logCat, e.getMessage());
    }

    return msg;
  }
}
