/*
 * Serves SharePoint credentials from the global office configuration instead of storing them on
 * the object. The user name and password getters find the connection configuration whose URL
 * equals the stored SharePoint URL, cache the match, and reset that cache when the URL is set; the
 * credential setters ignore their argument. The object reports no owning diagram.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.office.ConnectionConfig;
import com.alvilin.utility.CipherHelper;

public class BPDOfficeIntegrationImpl extends BPDOfficeIntegrationImplAG {
	static final String ELEMENT_NAME = "OfficeIntegration";

	private ConnectionConfig connectionConfig;

	public BpmnBusinessProcessDiagram getDiagram() {
		return null;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}
	
    private ConnectionConfig findConnectionConfigForUrl(String url)
    {
        // Only a successful match is cached; a miss returns null and the search runs again on the
        // next call.
        if (connectionConfig == null)
        {
            ConnectionConfig[] configs = TWConfiguration.getInstance().getCommon().getOffice().getSharepoint().getConnectionConfig();
            for (ConnectionConfig currentConfig : configs)
            {
                if (currentConfig.getUrl().equals(url))
                {
                    this.connectionConfig = currentConfig;
                    return currentConfig;
                }
            }
            return null;
        }
        else
            return connectionConfig;
    }

    @Override
    public void setSharePointURL(String sharePointURL)
    {
        super.setSharePointURL(sharePointURL);
        // Clears the cached match so the next credential lookup uses the new URL.
        connectionConfig = null;
    }

    @Override
    public String getSharePointUserName()
    {
        ConnectionConfig config;
        if ((config = findConnectionConfigForUrl(super.getSharePointURL())) != null)
            return config.getUserName();
        else
            return null;
    }

    @Override
    public void setSharePointUserName(String sharePointUserName)
    {
    }

    @Override
    public String getSharePointPassword()
    {
        ConnectionConfig config;
        if ((config = findConnectionConfigForUrl(super.getSharePointURL())) != null)
            return config.getPassword();
        else
            return null;
    }

    public static String decryptSharePointPassword(String ciphertext) {
        // A null argument is decrypted as an empty string rather than passed through.
        if(null == ciphertext) {
            ciphertext = "";
        }

        return CipherHelper.getAlranoInstance().decrypt(ciphertext);
    }

    @Override
    public void setSharePointPassword(String sharePointPassword)
    {
    }
}
