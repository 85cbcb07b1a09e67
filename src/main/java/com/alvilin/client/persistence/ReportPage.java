/*
 * Models a page belonging to a Report, adding a lazily built name validator, a derived
 * "defaultPage" property and name-uniqueness checks that defer to the parent. Default status is
 * not stored on the page: it is read from and written to the parent Report's default-page slot,
 * which holds one page. Setting a page as default first clears the previous default page, which
 * fires its own change event, and then points the parent at this page.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReportPageAutoGen;
import com.alvilin.client.persistence.common.validator.ReportObjectNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;

import java.util.Collection;

public class ReportPage extends ReportPageAutoGen implements UniqueNameContext, ReportSubObject
{
    /**
     * Property key used by getPropertyNames and getPropertyValue, and in the change event from
     * setDefaultPage.
     */
    public static final String PROPERTY_IS_DEFAULT_PAGE = "defaultPage";
    
    public ReportPage()
    {
    }
    
    public ReportPage(Report parent)
    {
        super(parent);
    }
    
    /**
     * The "name" validator is created on first request and reused after that. It is limited to 64
     * characters and bound to this page. propertyName must not be null, because equals is called
     * on it.
     */
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        if (propertyName.equals("name"))
        {
            if (nameValidator == null)
            {
                nameValidator = new ReportObjectNameValidator();
                
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }

            return nameValidator;
        }
        
        else
            return super.getPropertyValidator(propertyName);
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        Collection<String> c = super.getPropertyNames();
        
        c.add(PROPERTY_IS_DEFAULT_PAGE);
        
        return c;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        if (PROPERTY_IS_DEFAULT_PAGE.equals(propertyName))
            return isDefaultPage();
        else
            return super.getPropertyValue(propertyName);
    }

    /**
     * Compares by identity with the parent's default page, so an equal but distinct page object
     * returns false. A parent must be set.
     */
    public boolean isDefaultPage()
    {
        return this == getParent().getDefaultReportPage();
    }

    /**
     * Example: pages P1 (default) and P2. P2.setDefaultPage(true) sees oldVal false and calls
     * P1.setDefaultPage(false), which clears the parent slot and fires P1's event. It then sets
     * the parent's default to P2 and fires P2's event going from false to true. Passing false on a
     * page that is not the default leaves the parent untouched.
     */
    public void setDefaultPage(boolean b)
    {
        boolean oldVal = isDefaultPage();
        Report r = getParent();
        
        if( b )
        {
            if( !oldVal )
            {
                ReportPage oldDefaultReportPage = r.getDefaultReportPage();
                if( oldDefaultReportPage != null )
                    oldDefaultReportPage.setDefaultPage(false);
                r.setDefaultReportPage(this);
            }
        }
        else
        {
            if( oldVal )
                r.setDefaultReportPage(null);
        }
        
        firePropertyChange(PROPERTY_IS_DEFAULT_PAGE, oldVal, b);
    }

    /**
     * Delegates to the parent report, which decides whether the value is unique for this page.
     */
    public boolean isUnique(String value, Object originalOwner, String originalProperty)
    {
        return getParent().isUnique(value, originalOwner, originalProperty);
    }
    
}
