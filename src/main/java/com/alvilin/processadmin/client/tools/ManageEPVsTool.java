/*
 * Lets a user pick an installed snapshot, then one of its EPVs, and shows that EPV's description,
 * its variables and, for a clicked variable, the history of its values. Control runs as a chain of
 * asynchronous server calls. Loading snapshots selects the first one and loads its EPVs, that
 * loads the selected EPV's details, and these fill the variables grid. Each list's change listener
 * re-enters the chain at its own step. The handlers share currentSnapshotId and currentEPV, and
 * failed calls are ignored, so the display keeps its previous state.
 */
package com.alvilin.processadmin.client.tools;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SourcesTableEvents;
import com.google.gwt.user.client.ui.TableListener;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVarValue;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVariable;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.util.List;

/**
 * Tool panel for browsing the EPVs of an installed snapshot, their variables and the values of each variable.
 */
public class ManageEPVsTool extends ToolPanel
{
	/**
	 * The factory compares tool ids against this value, so it is the key that selects this panel.
	 */
	public static final String ID = ManageEPVsTool.class.getName();

	private ListBox snapshotList = null;
	private ListBox epvList = null;
	private TextBox descriptionText = null;
	private ComplexPanel variablesPanel = null;
	private Grid variablesGrid = null;
	private ComplexPanel valuesPanel = null;
	private Grid valuesGrid = null;

	/**
	 * Set by each successful detail load; the variables grid's click handler maps a clicked row to
	 * an entry of this EPV's variable list.
	 */
	private ClientEPV currentEPV = null;
	private String currentEPVId = null;
	/**
	 * Read when building the detail query, so it must hold the snapshot whose EPVs fill epvList.
	 */
	private String currentSnapshotId = null;

	protected ManageEPVsTool()
	{
		super(ID);

		add(new HTML(AdminConsoleUtils.getMessages().manageEPVsTitle()));

		FlowPanel middle = new FlowPanel();
        middle.setStyleName("groupManagement");
        add(middle);

        VerticalPanel epvSelector = new VerticalPanel();
        add(epvSelector);

		HorizontalPanel snapshotSelector = new HorizontalPanel();
		epvSelector.add(snapshotSelector);
		snapshotSelector.add(new HTML(AdminConsoleUtils.getMessages().epvSnapshotSelectorLabel()));
		snapshotList = new ListBox();
		snapshotSelector.add(snapshotList);
		// The load runs asynchronously, and its callback calls updateEpvsForSnapshot itself rather
		// than relying on the change listener added below.
		populateSnapshotSelector();
		snapshotList.addChangeListener(new ChangeListener()
		{
			public void onChange(Widget sender)
			{
				currentSnapshotId = snapshotList.getValue(snapshotList.getSelectedIndex());
				updateEpvsForSnapshot(currentSnapshotId);
			}
		});

		HorizontalPanel epvNameSelector = new HorizontalPanel();
		epvSelector.add(epvNameSelector);
		epvNameSelector.add(new HTML(AdminConsoleUtils.getMessages().epvNameLabel()));
		epvList = new ListBox();
		epvNameSelector.add(epvList);
		epvList.addChangeListener(new ChangeListener()
		{
			public void onChange(Widget sender)
			{
				updateEpvStuff(epvList.getValue(epvList.getSelectedIndex()));
			}
		});

		HorizontalPanel descriptor = new HorizontalPanel();
		epvSelector.add(descriptor);
		descriptor.add(new HTML(AdminConsoleUtils.getMessages().epvDescriptionLabel()));
		descriptionText = new TextBox();
		descriptionText.setReadOnly(true);
		descriptor.add(descriptionText);

		variablesPanel = new VerticalPanel();
		epvSelector.add(variablesPanel);
		variablesPanel.add(new HTML(AdminConsoleUtils.getMessages().epvVariablePanelHeader()));
		// The header lives in a separate thead, not in grid row 0, so grid rows index only data
		// rows. That keeps row i equal to variable i for the click handler.
		variablesGrid = new Grid(1, 3);
		Element thead = DOM.createTHead();
		Element headerRow = DOM.createTR();
		DOM.appendChild(thead, headerRow);
		Element thName = DOM.createTH();
		thName.setInnerText(AdminConsoleUtils.getMessages().epvVariableTableNameHeader());
		DOM.appendChild(headerRow, thName);
		Element thDescription = DOM.createTH();
		thDescription.setInnerText(AdminConsoleUtils.getMessages().epvVariableTableDescriptionHeader());
		DOM.appendChild(headerRow, thDescription);
		Element thCurrVal = DOM.createTH();
		thCurrVal.setInnerText(AdminConsoleUtils.getMessages().epvVariableTableCurrentValueHeader());
		DOM.appendChild(headerRow, thCurrVal);
		// Inserted at position 0 so the header precedes the table body that the Grid writes its
		// rows into.
		DOM.insertChild(variablesGrid.getElement(), thead, 0);
		variablesGrid.setBorderWidth(2);
		variablesGrid.addTableListener(new TableListener()
		{
			public void onCellClicked(SourcesTableEvents sender, int row, int cell)
			{
				// Because populateVariablesTable writes variable i into row i, clicking row 2
				// shows the values of variables.get(2).
				ClientEPVVariable epvVar = currentEPV.getVariables().get(row);
				populateValuesTable(epvVar.getValues());
				valuesPanel.setVisible(true);
			}
		});
		variablesPanel.add(variablesGrid);
		variablesPanel.setVisible(false);

		valuesPanel = new VerticalPanel();
		epvSelector.add(valuesPanel);
		valuesPanel.add(new HTML(AdminConsoleUtils.getMessages().epvVarValuePanelHeader()));
		valuesGrid = new Grid(1, 4);
		Element vhead = DOM.createTHead();
		Element vheaderRow = DOM.createTR();
		DOM.appendChild(vhead, vheaderRow);
		Element thEffDate = DOM.createTH();
		thEffDate.setInnerText(AdminConsoleUtils.getMessages().epvValuesTableEffectiveDateHeader());
		DOM.appendChild(vheaderRow, thEffDate);
		Element thValue = DOM.createTH();
		thValue.setInnerText(AdminConsoleUtils.getMessages().epvValuesTableValueHeader());
		DOM.appendChild(vheaderRow, thValue);
		Element thModBy = DOM.createTH();
		thModBy.setInnerText(AdminConsoleUtils.getMessages().epvValuesTableModifiedByHeader());
		DOM.appendChild(vheaderRow, thModBy);
		Element thModDate = DOM.createTH();
		thModDate.setInnerText(AdminConsoleUtils.getMessages().epvValuesTableModifiedDateHeader());
		DOM.appendChild(vheaderRow, thModDate);
		DOM.insertChild(valuesGrid.getElement(), vhead, 0);
		valuesGrid.setBorderWidth(2);
		valuesPanel.add(valuesGrid);
		valuesPanel.setVisible(false);
	}

	protected void updateEpvStuff(String epvId)
	{
		ClientEPV query = new ClientEPV();
		query.setId(epvId);
		query.setSnapshotId(currentSnapshotId);

		// The query carries both the EPV id and the current snapshot id; only the first returned
		// EPV is used.
		AdminConsoleUtils.getProcessAdminService().getData(query, 0, -1, Filter.ALL, new Sorter(2), new AsyncCallback<ComplexResult<ClientEPV>>()
		{
			public void onFailure(Throwable caught)
			{
			}

			public void onSuccess(ComplexResult<ClientEPV> result)
			{
				// A missing or empty result leaves the description and both panels as they were.
				if (result == null || result.getList().size() < 1)
					return;
				currentEPV = result.getList().get(0);
				// Hidden because any shown values belong to a variable of the previous EPV; a row
				// click shows it again.
				valuesPanel.setVisible(false);
				descriptionText.setText(currentEPV.getEpvDescription());
				populateVariablesTable(currentEPV.getVariables());
				variablesPanel.setVisible(true);
			}
		});

	}

	protected void populateVariablesTable(List<ClientEPVVariable> variables)
	{
		// Resizing to exactly the list size drops rows left from an earlier EPV; with no variables
		// the grid has no data rows, while the thead header remains.
		variablesGrid.resize(variables.size(), 3);
		for (int i = 0; i < variables.size(); i++)
		{
			ClientEPVVariable var = variables.get(i);
			variablesGrid.setText(i, 0, var.getName());
			variablesGrid.setText(i, 1, var.getDescription());
			variablesGrid.setText(i, 2, var.getCurrentValue());	
		}
	}

	protected void populateValuesTable(List<ClientEPVVarValue> values)
	{
		// Sized the same way as the variables grid, so a variable with three values shows exactly
		// three rows.
		valuesGrid.resize(values.size(), 4);
		for (int i = 0; i < values.size(); i++)
		{
			ClientEPVVarValue val = values.get(i);
			// Both dates arrive as long values and are shown as a date and a time.
			valuesGrid.setText(i, 0, formatDateTime(val.getEffectiveDate()));
			valuesGrid.setText(i, 1, val.getValue());	
			valuesGrid.setText(i, 2, val.getModifiedBy());	
			valuesGrid.setText(i, 3, formatDateTime(val.getModifiedDate()));	
		}
	}

	private void populateSnapshotSelector()
	{
		ClientInstalledSnapshot query = new ClientInstalledSnapshot();

		AdminConsoleUtils.getProcessAdminService().getData(query, 0, -1, Filter.ALL, new Sorter(2), new AsyncCallback<ComplexResult<ClientInstalledSnapshot>>()
		{
			public void onFailure(Throwable caught)
			{
			}

			public void onSuccess(ComplexResult<ClientInstalledSnapshot> result)
			{
				if (result == null)
					return;

				// Cleared first so a repeated load replaces the entries instead of appending
				// duplicates.
				snapshotList.clear();
				for (ClientInstalledSnapshot cis : result.getList())
				snapshotList.addItem(AdminConsoleUtils.getInstalledSnapshotTitle(cis), cis.getSnapshotID());

				// A freshly filled single-selection list has its first item selected, so this
				// picks the first snapshot.
				currentSnapshotId = snapshotList.getValue(snapshotList.getSelectedIndex());

				updateEpvsForSnapshot(currentSnapshotId);
			}
		});

	}

	protected void updateEpvsForSnapshot(String snapshotId)
	{
		// Only the snapshot id is set, so the query asks for every EPV of that snapshot.
		ClientEPV query = new ClientEPV();
		query.setSnapshotId(snapshotId);

		AdminConsoleUtils.getProcessAdminService().getData(query, 0, -1, Filter.ALL, new Sorter(2), new AsyncCallback<ComplexResult<ClientEPV>>()
		{
			public void onFailure(Throwable caught)
			{
			}

			public void onSuccess(ComplexResult<ClientEPV> result)
			{
				if (result == null)
					return;

				// Clearing drops EPVs of the previously chosen snapshot before the new ones are
				// added.
				epvList.clear();
				for (ClientEPV cEPV : result.getList())
					epvList.addItem(cEPV.getEpvName(), cEPV.getId());

				// Auto-loads the selected EPV so the tables follow a snapshot change; an empty
				// list gives index -1, so the EPV details are cleared instead.
				if (epvList.getSelectedIndex() < 0)
				{
					// Both EPV fields are reset together with the hidden panels, so no stale
					// variables stay reachable.
					currentEPV = null;
					currentEPVId = null;
					descriptionText.setText("");
					variablesPanel.setVisible(false);
					valuesPanel.setVisible(false);
					return;
				}
				// Remembered before the detail request goes out.
				currentEPVId = epvList.getValue(epvList.getSelectedIndex());
				updateEpvStuff(currentEPVId);
			}
		});		
	}

	/**
	 * Joins the date part and the time part of the same instant with one space, for example a date
	 * string, a space, then a time string.
	 */
	private String formatDateTime(long d)
	{
		StringBuffer dateTime = new StringBuffer(CommonUtils.formatDate(d));
		dateTime.append(" ");
		dateTime.append(CommonUtils.formatTime(d, true));
		return dateTime.toString();
	}

}
