<%@ include file="cs_common.jspf" %>
<%-- A report's page (zReportId, zPageId, zContext, the report's filters as twrep_NAME): where the drill-downs of
     a report's chart (TWChart) and the page links of a report in a scoreboard (TWReport, reportDetails.lsw)
     send users. --%>
<html><head><title>Report</title></head><body>
<lsw:Report><h1><lsw:ReportName/></h1>
<lsw:ReportBody/>
</lsw:Report>
</body></html>
