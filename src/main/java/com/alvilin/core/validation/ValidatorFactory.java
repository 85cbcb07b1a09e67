/*
 * Builds Validator objects from stored type definitions and their ValidatorConfigData.
 * getValidator(context, typeId) is the cached entry point: it loads the type through
 * TWClassFactory and builds it through getValidator(TWClass), which reads the definition's config
 * and error message. getValidator(config) then maps the numeric type to a concrete class and
 * replays the stored limits as facets, adding the pattern last. The single instance's cache is
 * read and changed only inside synchronized methods, and refresh empties it so later calls
 * rebuild.
 */
package com.alvilin.core.validation;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Option;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.twclass.ValidatorConfigData;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ValidatorFactory {
	
    private static final Category logCat = Logger.getLogger(ValidatorFactory.class);
	
	private static ValidatorFactory factory = null;

    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ValidatorFactory getInstance() 
    {
		if (factory==null) {
			factory = new ValidatorFactory();
		}
        return factory;
    }
    
    private TWClassFactory typeFactory = null;
    /**
     * Keyed by type id alone; the versioning context is not part of the key, so the first context
     * to load a type decides the cached validator until refresh.
     */
    private Map<ID<POType.TWClass>, Validator> cachedValidators = CollectionsFactory.newHashMap();
    
    private ValidatorFactory()
    {
        typeFactory = TWClassFactory.getInstance();
    }

    public synchronized void refresh() 
    {
        // Validators already handed out are unaffected; only later lookups rebuild.
        cachedValidators.clear();
    }

    public synchronized Validator getValidator(VersioningContext context, ID<POType.TWClass> typeId) throws ValidatorException 
    {
                
        if (logCat.isDebugEnabled()) {
            logCat.debug("getValidator(" + typeId + ")");
        }
        
        // containsKey is used rather than a null check on get, so a null validator (a type without
        // config data) is also cached and returned without reloading.
        if (cachedValidators.containsKey(typeId)) {
            return cachedValidators.get(typeId);
        }        
        
        TWClass type;
        try {
            type = typeFactory.findByPrimaryKey(context, typeId);
        } catch (AlraNoException e) {
            // A lookup failure is wrapped, and nothing is cached, so the next call tries again.
            throw new ValidatorException("Could not get validator for type " +
                                            typeId, e);
        }

        Validator validator = getValidator(type);
        cachedValidators.put(typeId, validator);
        return validator;
    }

    /**
     * Returns null when the definition has no config data; this path is neither synchronized nor
     * cached.
     */
    public Validator getValidator(TWClass type) throws ValidatorException {
        ValidatorConfigData validatorData = type.getDefinition().getValidator().getConfigData();

        Validator validator = null;
                                        
        if (validatorData != null) {
            validator = getValidator(validatorData);
            // The error message is copied from the type definition only when a validator was
            // built.
            validator.setErrorMessage(type.getDefinition().getValidator().getErrorMessage());
        }        
        
        return validator;
    }
    
    public Validator getValidator(ValidatorConfigData config) throws ValidatorException 
    {
        if (logCat.isDebugEnabled()) {
            logCat.debug("getValidator()");
        }
        
        
        Validator val = null;
        
        // Type codes: 0 string, 1 integer, 2 decimal, 3 date, 4 time, 5 selection, 6 boolean.
        // These match the codes written by toConfigData in the string, time and selection
        // validators.
        switch(config.getType()){
            case 0:
	            val = new StringValidator();
	            // Length type 1 means fixed and 2 means a range; any other value adds no length
	            // facet. For example, type 2 with max 10 and min -1 adds only maxLength "10".
	            if (config.getLengthType() == 1) {
	                val.addFacet(Validator.FACET_LENGTH, 
	                              Integer.toString(config.getFixedLength()),
	                              null);
	            } else if (config.getLengthType() == 2) {
	                if (config.getMaxLength() >= 0) {
	                    val.addFacet(Validator.FACET_MAX_LENGTH, 
	                                  Integer.toString(config.getMaxLength()),
	                                  null);
	                }
	                if (config.getMinLength() >= 0) {
	                    val.addFacet(Validator.FACET_MIN_LENGTH, 
	                                  Integer.toString(config.getMinLength()),
	                                  null);
	                }
	            }
	            break;
            case 1:
	            val = new IntegerValidator();
	            // Integer and decimal validators share the bound and precision handling; the type
	            // is passed so the integer or decimal getters are chosen.
	            setMaxMinPrecision(config.getType(),val,config);
	            
	            break;
            case 2:
	            val = new DecimalValidator();
	            setMaxMinPrecision(config.getType(),val,config);
	            // A negative scale means unset.
	            if(config.getScale() >= 0){
	                val.addFacet(Validator.FACET_SCALE,
	                             Integer.toString(config.getScale()),
	                             null);
	            }
	            break;
            case 3:
	            val = new DateValidator();
	            if (config.getFormat() != null) {
	                val.addFacet(Validator.FACET_FORMAT, 
	                              config.getFormat(),
	                             null);
	            }
	            break;
            case 4:
	            val = new TimeValidator();
	            if (config.getFormat() != null) {
	                val.addFacet(Validator.FACET_FORMAT, 
	                              config.getFormat(),
	                             null);
	            }
	            break;
            case 5:
	            val = new SelectionValidator();
	            // Each option is replayed in its stored order, with the label used as the display
	            // text.
	            for (Iterator it = config.getOptions().iterator(); it.hasNext();) {
	                Option opt = (Option)it.next();
	                val.addFacet(Validator.FACET_OPTION,
	                             opt.getValue(),
	                             opt.getLabel());
	            }
	            break;
            case 6:
	            val = new BooleanValidator();
	            break;
            default:
	            // An unknown code gives this message key with the code as its argument.
	            throw new ValidatorException("core.validation.unrecognized_validator_type",
	                                          new Object[] {Integer.valueOf(config.getType())});
        }
        // The pattern facet is added after the type-specific facets, for every type.
        if (config.getIsPattern()) {
            val.addFacet(Validator.FACET_PATTERN, config.getPattern(), null);
        }
        return val;
    }
    
    /**
     * Each bound's text comes from the integer getter for type 1 and from the decimal getter
     * otherwise, falling back to "0" when that getter returns null; the inclusive flag picks the
     * facet. For example, a set maximum of 100 marked inclusive gives maxInclusive "100", and a
     * set exclusive minimum with a null value gives minExclusive "0".
     */
    private void setMaxMinPrecision(int type,Validator val,ValidatorConfigData config) throws ValidatorException{
        if (config.isMaximumSet()) {
            String s = null;
            if (type == 1){
                if (config.getMaximumI() != null) { // shouldn't be null here because isMaximumSet is true
                    s = config.getMaximumI().toString();
                } else { // neither decimal nor integer are set => lets set it to 0
                    s = "0";
                }
            } else {
                if (config.getMaximumD() != null) { // shouldn't be null here because isMaximumSet is true
                    s = config.getMaximumD().toString();
                } else {
                    s = "0";
                }
            }
            if (config.isMaximumInclusive()) {
                val.addFacet(Validator.FACET_MAX_INCLUSIVE, s, null);
            } else {
                val.addFacet(Validator.FACET_MAX_EXCLUSIVE, s, null);
            }
        }
        if (config.isMinimumSet()) {
            String s;
            if (type == 1){
                if (config.getMinimumI() != null) { // shouldn't be null here because isMinimumSet is true
                    s = config.getMinimumI().toString();
                } else { // neither decimal nor integer are set => lets set it to 0
                    s = "0";
                }
            } else {
                if (config.getMinimumD() != null) { // shouldn't be null here because isMinimumSet is true
                    s = config.getMinimumD().toString();
                } else {
                    s = "0";
                }
            }
            if (config.isMinimumInclusive()) {
                val.addFacet(Validator.FACET_MIN_INCLUSIVE, s, null);
            } else {
                val.addFacet(Validator.FACET_MIN_EXCLUSIVE, s, null);
            }
        }
        // A negative precision means unset.
        if(config.getPrecision() >= 0){
            val.addFacet(Validator.FACET_PRECISION,
                         Integer.toString(config.getPrecision()),
                         null);
        }
    }

}
