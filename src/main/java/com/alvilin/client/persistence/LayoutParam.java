/*
 * Named parameter of a Layout, with constants for special parameter names, UI metadata values and
 * numeric type codes. Its name is checked by a LayoutParamNameValidator with a 64-character limit,
 * built on first request and then reused. Uniqueness checks go to the parent Layout, so a name
 * must differ from those of its sibling params.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.LayoutParamAutoGen;
import com.alvilin.client.persistence.common.validator.LayoutParamNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;

import java.math.BigDecimal;

public class LayoutParam extends LayoutParamAutoGen implements Sequence, UniqueNameContext
{

    /**
     * Constants for some special LayoutParam.name
     */
    public static final String NUMBER_OF_REPORTS = "NumberOfReports";
    /**
     * Layout.getAlertCount and setAlertCount read and write the param with this name.
     */
    public static final String NUMBER_OF_ALERTS = "NumberOfAlerts";
    public static final String PIE_SERIES = "ChartPieSeries";
    public static final String BAR_SERIES = "ChartBarSeries";
    public static final String LINE_SERIES = "ChartLineSeries";
    public static final String CHART_TYPE = "ChartType";

    /**
     * Constants for some special LayoutParam.metaData
     */
    public static final String PARAM_META_DATA_UI_CHECK_BOX = "Check Box";
    public static final String PARAM_META_DATA_UI_TEXT_FIELD = "Text Field";

    /**
     * Type codes are BigDecimal values; Layout.addParam gives new params the text/HTML type.
     */
    public static final BigDecimal PARAM_TYPE_TEXT_HTML = BigDecimal.valueOf(1);
    public static final BigDecimal PARAM_TYPE_IMAGE = BigDecimal.valueOf(2);

    public LayoutParam()
    {
    }

    public LayoutParam(Layout parent)
    {
        super(parent);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("name"))
        {
            // The validator is built on the first request for "name" and reused on later calls;
            // other properties go to the superclass.
            if (nameValidator == null)
            {
                nameValidator = new LayoutParamNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                // Name length is limited to 64.
                nameValidator.setLength(64);
            }
            return nameValidator;
        }
        return super.getPropertyValidator(propertyName);
    }

    public boolean isUnique(String name, Object source, String propertyName)
    {
        // Requires a parent layout; the check runs over all of that layout's params, leaving out
        // the source.
        return getParent().isUnique(name, source, propertyName);
    }
}
