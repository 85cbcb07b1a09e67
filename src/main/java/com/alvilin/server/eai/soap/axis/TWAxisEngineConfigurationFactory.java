package com.alvilin.server.eai.soap.axis;

import com.alvilin.servlet.WebServiceServlet;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.MessageContext;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.BasicClientConfig;
import org.apache.axis.transport.http.CommonsHTTPSender;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TWAxisEngineConfigurationFactory implements EngineConfigurationFactory {

  private static Category logCat = Logger.getLogger(TWAxisEngineConfigurationFactory.class);
  
  /**
   * Axis asks each registered factory (META-INF/services/org.apache.axis.EngineConfigurationFactory) with
   * the servlet whose engine it builds, or with no servlet for a client. Servlets other than the web
   * services servlet (the Web API's AxisServlet) are left to Axis' own factories and their
   * WEB-INF/server-config.wsdd.
   */
  public static EngineConfigurationFactory newFactory(Object object) {
    if (object instanceof ServletConfig && !(object instanceof WebServiceServlet))
      return null;
    return new TWAxisEngineConfigurationFactory();
  }

  protected TWAxisEngineConfigurationFactory() {
  }

  /**
   * Client configuration whose HTTP sender always sends the request unchunked. It adds a "false"
   * chunked header to every outbound message.
   */
  public EngineConfiguration getClientEngineConfig() {
    BasicClientConfig config = new BasicClientConfig();
    //Need to override org.apache.axis.transport.http.CommonsHTTPSender with
    //a subclass of it in order to suppress the chunking header...
    //Transfer-Encoding: chunked
    config.deployTransport("http",
      new SimpleTargetedChain(new CommonsHTTPSender() {

      /**
       * @see org.apache.axis.transport.http.CommonsHTTPSender#invoke(org.apache.axis.MessageContext)
       */
      public void invoke(MessageContext msgContext) throws AxisFault {
        Map requestHeaders = (Map) msgContext.getProperty(HTTPConstants.REQUEST_HEADERS);
        // The request-headers map may be absent. It is created and stored on the context so the
        // put below reaches the sender.
        if (requestHeaders == null) {
          requestHeaders = new Hashtable();
          msgContext.setProperty(HTTPConstants.REQUEST_HEADERS, requestHeaders);
        }
        // This must run before super.invoke, because CommonsHTTPSender reads the headers map while
        // it builds the request.
        requestHeaders.put(HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED, "false");
        super.invoke(msgContext);
      }
    }));
    return config;
  }

  /**
   * Each call returns a fresh server configuration. No instance is shared between engines.
   */
  public EngineConfiguration getServerEngineConfig() {
    if (logCat.isDebugEnabled())
      logCat.debug("getServerEngineConfig(), returning new TWAxisEngineConfiguration()");
    return new TWAxisEngineConfiguration();
  }
}
