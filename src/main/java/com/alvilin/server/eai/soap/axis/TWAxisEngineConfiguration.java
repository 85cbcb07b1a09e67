/*
 * Server engine configuration that starts from Axis' basic server setup and deploys an http
 * transport whose request handler is TWURLMapper. The two service lookups add nothing to the
 * superclass result; they only log the queried namespace or QName and what was found, at debug
 * level.
 */
package com.alvilin.server.eai.soap.axis;

import javax.xml.namespace.QName;

import org.apache.axis.ConfigurationException;
import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.configuration.BasicServerConfig;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TWAxisEngineConfiguration extends BasicServerConfig {

  private static Category logCat = Logger.getLogger(TWAxisEngineConfiguration.class);

  public TWAxisEngineConfiguration() {
    // No pivot or response handler is given, so the chain only runs TWURLMapper on the request.
    deployTransport("http", new SimpleTargetedChain(new TWURLMapper(), null, null));
  }

  public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException {
    SOAPService result = super.getServiceByNamespaceURI(namespace);
    if (logCat.isDebugEnabled())
      logCat.debug("getServiceByNamespaceURI(), namespace=" + namespace + ", result = " + result);
    return result;
  }

  public SOAPService getService(QName qname) throws ConfigurationException {
    SOAPService result = super.getService(qname);
    if (logCat.isDebugEnabled())
      logCat.debug("getService(), qname=" + qname + ", result = " + result);
    return result;
  }
}
