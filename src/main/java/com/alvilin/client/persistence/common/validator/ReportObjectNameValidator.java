/*
 * Checks that a report sub-object's name is unique within its parent Report, after the inherited
 * string checks, and reports a duplicate as an error. Renames are tracked per kind: a page depends
 * on the other pages, a chart on the other charts and a datasource on the other datasources. The
 * structure listener, by contrast, registers a dependency on any child the Report reports as
 * added, whatever its kind.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportChart;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.ReportSubObject;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeEvent;
import com.alvilin.client.persistence.common.TWModelObjectStructureChangeListener;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReportObjectNameValidator extends StringPropertyValidator
{
    private String pname;
    private boolean error;
    /**
     * The id is prefixed with this class's name, so it differs from the same-named ids of the
     * other name validators.
     */
    public static final String MESSAGE_ID_VARIABLE_NOT_UNIQUE = ReportObjectNameValidator.class.getName() + ".MESSAGE_ID_VARIABLE_NOT_UNIQUE";

    public ReportObjectNameValidator()
    {
        // Fixed here to property 'name' and error severity, so the addWarning branch is not taken
        // with this constructor.
        pname = "name";
        error = true;
    }

    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        ReportSubObject item = (ReportSubObject) getModelObject();
        Report report = item.getParent();
        // The item is handed to isUnique together with the value and property name; which siblings
        // count is decided by Report.
        if (!report.isUnique((String)value, item, pname))
        {
            if (error)
                addStandardError(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
            else
                addWarning(validationErrors, MESSAGE_ID_VARIABLE_NOT_UNIQUE, "The name '" + value + "' is not unique.");
        }
    }

    /**
     * Listen for all report object renames.
     */
    protected void installDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.installDependencyListeners(modelObject, propertyName);
        ReportSubObject item = (ReportSubObject) getModelObject();
        Report report = item.getParent();
        if (report != null) {
            report.addStructureChangeListener(structureListener);
            // The three tests are separate ifs, not else-ifs, so an item matching more than one
            // type is registered against each list. An item matching none gets only the structure
            // listener.
            if (item instanceof ReportPage)
            {
                registerNameDependencies(report.getReportPages(), item);
            }
            if (item instanceof ReportChart)
            {
                registerNameDependencies(report.getReportCharts(), item);
            }
            if (item instanceof ReportDatasource)
            {
                registerNameDependencies(report.getReportDatasources(), item);
            }
        }
    }

    /**
     * One instance per validator, so removeDependencyListeners detaches the same object. Events
     * are handled the same way for every child kind.
     */
    private TWModelObjectStructureChangeListener structureListener = new TWModelObjectStructureChangeListener() {
        public void objectAdded(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.registerValidationDependency(pname,
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
        public void objectRemoved(TWModelObjectStructureChangeEvent e) {
            TWModelObject modelObject = (TWModelObject) e.getSource();
            modelObject.removeValidationDependency(pname,
                    new RevalidateTWProperty(getModelObject(), getPropertyName()));
        }
    };

    private void registerNameDependencies(List variables, ReportSubObject item)
    {
        if (variables != null)
        {
            Iterator iterator = variables.iterator();
            while (iterator.hasNext())
            {
                TWModelObject current = (TWModelObject) iterator.next();
                // Reference comparison keeps the item from depending on its own name.
                if (current != item)
                {
                    current.registerValidationDependency(pname,
                            new RevalidateTWProperty(getModelObject(), getPropertyName()));
                }
            }
        }
    }

    protected void removeDependencyListeners(TWModelObject modelObject, String propertyName)
    {
        super.removeDependencyListeners(modelObject, propertyName);
        ReportSubObject item = (ReportSubObject) getModelObject();
        Report report = item.getParent();
        if (report != null)
        {
            report.removeStructureChangeListener(structureListener);
        }
    }
}
