<%-- A report's page as its chart's drill-downs and its page links name it (report_detail.lsw, reportDetails.lsw,
     relative to the report or scoreboard page that shows it): the report's page (viewReportPage.do) with the same
     zReportId, zPageId, zContext and filters. --%><jsp:forward page="/viewReportPage.do"/>
