/*
 * Scheduled task that fires a UCA through the event manager delegate, using an id and XML reason
 * decoded from the task's argument string. Arguments both builds that string with toString and
 * parses it back with fromString.
 */
package com.alvilin.server.scheduler.tasks;

import com.alvilin.client.delegate.EventMgrDelegate;
import com.alvilin.client.delegate.EventMgrDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.TaskExecutable;

import org.apache.log4j.Logger;

public class UcaExecutorTask implements TaskExecutable {


  private final static Logger logCat = Logger.getLogger(UcaExecutorTask.class);

  public void execute(FullTask task) throws AlraNoException {

    Arguments args = Arguments.fromString(task.getArguments());

    // A new delegate is obtained on each run; an AlraNoException from executeUCA propagates out of
    // execute.
    EventMgrDelegate emDelegate = EventMgrDelegateFactory.getInstance().newInstance();
    ID<POType.UCA> ucaId = args.getUcaId();
    String xmlReason = args.getXmlReason();

    if (logCat.isDebugEnabled()) logCat.debug("Invoking UCA "+  ucaId +" with reason "+ xmlReason);
    emDelegate.executeUCA(ucaId, xmlReason);
    if (logCat.isDebugEnabled()) logCat.debug("Executed UCA "+  ucaId);
  }
  
  public static class Arguments {
    
    private final ID<POType.UCA> ucaId;
    private final String ucaName;
    private final String xmlReason;

    public Arguments(ID<POType.UCA> ucaId, String ucaName, String xmlReason) {
      this.ucaId = ucaId;
      this.ucaName = ucaName;
      this.xmlReason = xmlReason;
    }

    public ID<POType.UCA> getUcaId() {
      return ucaId;
    }

    public String getUcaName() {
      return ucaName;
    }

    public String getXmlReason() {
      return xmlReason;
    }

    /**
     * The format is id;nameLength;name followed directly by the reason. The length lets the name
     * contain ';' and marks where the reason starts. ucaName must be non-null, since its length is
     * read.
     */
    public String toString() {
      return ID.toExternalString(ucaId) + ";" + ucaName.length() + ";" + ucaName + xmlReason;
    }

    public static Arguments fromString(String s) {
      // Example: "<id>;4;Ab;c<r/>" splits at the first ';', so the id part cannot itself contain
      // one. The rest is read as length 4, name "Ab;c" and reason "<r/>". A missing or leading ';'
      // is rejected, and a bad number or a length past the end throws from valueOf or substring.
      int index = s.indexOf(";");
      if (index <= 0)
        throw new IllegalArgumentException("Cannot decode argument string " + s);
      ID<POType.UCA> ucaId = POType.UCA.cast(ID.fromExternalString(s.substring(0, index)));
      s = s.substring(index+1);
      index = s.indexOf(";");
      if (index <= 0)
        throw new IllegalArgumentException("Cannot decode argument string " + s);
      int length = Integer.valueOf(s.substring(0, index));
      s = s.substring(index+1);
      String ucaName = s.substring(0, length);
      String xmlReason = s.substring(length);
      return new Arguments(ucaId, ucaName, xmlReason);
    }
  }
}
