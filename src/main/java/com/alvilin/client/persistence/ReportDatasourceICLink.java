/*
 * Entry linking a datasource to one IC; its pos sets that IC's place in the datasource's ordered
 * list.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportDatasourceICLinkAutoGen;

public class ReportDatasourceICLink extends ReportDatasourceICLinkAutoGen
{


    public ReportDatasourceICLink() {
    }

    public ReportDatasourceICLink(ReportDatasource parent) {
        super(parent);
    }


}
