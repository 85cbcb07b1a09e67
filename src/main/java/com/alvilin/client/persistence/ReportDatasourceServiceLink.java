/*
 * Entry linking a datasource to one service; its pos sets where the service appears in the ordered
 * list.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportDatasourceServiceLinkAutoGen;

public class ReportDatasourceServiceLink extends ReportDatasourceServiceLinkAutoGen
{


    public ReportDatasourceServiceLink() {
    }

    public ReportDatasourceServiceLink(ReportDatasource parent) {
        super(parent);
    }


}
