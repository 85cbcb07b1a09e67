/*
 * The server's JavaScript function library (setting server.jsFunctionLibrary): every script scope has its functions.
 *
 * bindDataSourcesToChart(): a report chart (TWChartScriptable) runs the transform of each datasource bound to it (its
 * datasource layout), which leaves the rows' labels in reportLabels (a list) and adds its series to reportSeries (a
 * list of {name, type, data}); then the chart calls this function in the report's scope, `this`, where chart,
 * reportLabels and reportSeries are, to hand them to the chart.
 */
function bindDataSourcesToChart() {
    if (this.reportLabels.length > 0)
        this.chart.addBottomLabels(this.reportLabels);
    for (var i = 0; i < this.reportSeries.length; i++)
        this.chart.addSerie(i, this.reportSeries[i].name, this.reportSeries[i].type, this.reportSeries[i].data);
}
