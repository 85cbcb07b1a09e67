/*
 * Holds the stored data for one version of a PO as a value object whose fields are set once in the
 * constructor; the only later change is the validation-error set, which is built on first request.
 * Validation errors are kept as an XML string: errorsToString turns a set into that string, and
 * getValidationErrors parses it back and caches the result. toXML writes the summary fields into a
 * version-summary XML document. The two static function objects pull the type or the ID out of a
 * summary so other code can map over collections of summaries.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.schema.povalidationdata.PoValidationDataDocument;
import com.alvilin.schema.povalidationdata.ValidationErr;
import com.alvilin.schema.versionsummary.VersionSummaryDocument;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.SortedSet;

import org.apache.xmlbeans.XmlException;

/**
 * Holds database info on a specific version of a PO.
 * Instances of POVersionSummary should be treated as though they are immutable values.
 *
 * @param <T> the POType for this POVersionSummary.
 */
public class POVersionSummary<T extends POType.WithUUID<T>> implements Serializable
{
	private static final long serialVersionUID = -277685672451343086L;
	
	/**
	 * The three states are compared with BigDecimal.equals, which also compares scale, so only a
	 * validState of exactly 0, 1 or 2 with scale zero matches these constants.
	 */
	public final static BigDecimal STATE_UNVALIDATED = BigDecimal.ZERO;
	public final static BigDecimal STATE_VALID = BigDecimal.ONE;
	public final static BigDecimal STATE_INVALID = BigDecimal.valueOf(2);
	
	/**
	 * Given a POVersionSummary instance, this function returns the T (POType) of the ID passed to the constructor.
	 */
	public static final UnaryFunction<POVersionSummary,POType.WithUUID,RuntimeException> getTypeFunction =
		new UnaryFunction<POVersionSummary, POType.WithUUID, RuntimeException>() {
            public POType.WithUUID execute(POVersionSummary psuper) {
            	return psuper.getType();	
            }
        };

    /**
	 * Given a POVersionSummary instance, this function returns the ID that the POVersionSummary
	 * was constructed with.
	 */
    public static final UnaryFunction<POVersionSummary, ID, RuntimeException> getIdFunction =
    	new UnaryFunction<POVersionSummary, ID, RuntimeException>() {
            public ID execute(POVersionSummary psuper) {
            	return psuper.getId();
            }
    };
    
	private final ID<T> id;
	private final TWUUID rootId;
	private final TWUUID versionId;
	private final TWUUID versionSummaryId;
	private final String name;
	private final String description;
	private final String guid;
	private final Timestamp lastModified;
	private final ID<POType.User> lastModifiedBy;
	private final String xml;
	private final BigDecimal validState;
	private final String validationErrs;
	/**
	 * Cache for the parsed form of validationErrs; null means not yet parsed. It is read and
	 * written only inside the synchronized getValidationErrors.
	 */
	private SortedSet<ValidationError>  validationErrors; // not final; initialized lazily

	/**
	 * @param validState 0 => unvalidated, 1=> valid, 2 => invalid.
	 */
	public POVersionSummary(ID<T> id, TWUUID rootId, TWUUID versionId, TWUUID versionSummaryId, String name, String description, String guid, Timestamp lastModified,
			ID<POType.User> lastModifiedBy, String xml, BigDecimal  validState, String validationErrs) {
		super();
		this.id = id;
		this.rootId = rootId;
		this.versionId = versionId;
		this.versionSummaryId = versionSummaryId;
		this.name = name;
		this.description = description;
		this.guid = guid;
		this.lastModified = lastModified;
		this.lastModifiedBy = lastModifiedBy;
		this.xml = xml;
		this.validState = validState;
		this.validationErrs = validationErrs;
	}
	 
    /**
     * Copies every field unchanged except versionSummaryId, which gets a freshly generated UUID.
     * The cached error set is not carried over, so the copy parses validationErrs again on its
     * first getValidationErrors call.
     */
    public static <T extends POType.WithUUID<T>> POVersionSummary<T> withNewVersionSummaryId(POVersionSummary<T> vs) {
    	return new POVersionSummary<T>(vs.getId(), vs.getRootId(), vs.getVersionId(), TWUUID.newUUID(), vs.getName(), vs.getDescription(), vs.getGuid(),
		 		vs.getLastModified(), vs.getLastModifiedBy(),vs.getXml(), vs.getValidState(), vs.getValidationErrs());
    }

    /**
     * The type comes from the ID, so a summary built with a null ID throws NullPointerException
     * here and in getTypeFunction.
     */
    @SuppressWarnings("unchecked")
	public T getType() {
       return id.getType();
    }

	public ID<T> getId() {
		return id;
	}
	public TWUUID getRootId() {
		return rootId;
	}
	public TWUUID getVersionId() {
		return versionId;
	}
	public TWUUID getVersionSummaryId() {
		return versionSummaryId;
	}
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getGuid() {
		return guid;
	}
	
	public Timestamp getLastModified() {
		return lastModified;
	}
	public ID<POType.User> getLastModifiedBy() {
		return lastModifiedBy;
	}
	public String getXml() {
		return xml;
	}
	/**
	 * 
	 * @return 0 => not validated (unknown), 1 => valid, 2 => invalid.
	 */
	public BigDecimal getValidState() {
		return validState;
	}
	/**
	 * Both an unvalidated state and an invalid state give false here; use getValidState to tell
	 * them apart.
	 */
	public boolean isValid() {
		return validState.equals(STATE_VALID);
	}
	public boolean isInvalid() {
		return validState.equals(STATE_INVALID);	
	}
	/**
	 * Lazily parses the stored validation errors; returns an empty set if there are none.
	 */
	public synchronized SortedSet<ValidationError> getValidationErrors() {
		// The first call creates the set and assigns the field before parsing. Every later call
		// returns that same set object, so a caller that changes the returned set changes what
		// later calls see.
		if (this.validationErrors==null) {
			this.validationErrors = CollectionsFactory.newTreeSet();
			// A null or empty string leaves the set empty, which is cached like any other result.
			// For example, errorsToString on an empty set gives "", and that string yields an
			// empty set here.
			if (this.validationErrs!=null && this.validationErrs.length()>0) {
				try {
					PoValidationDataDocument poValidationDateDoc = PoValidationDataDocument.Factory.parse(this.validationErrs);
					List<ValidationErr> errs = poValidationDateDoc.getPoValidationData().getValidationErrList(); 			
					for (ValidationErr err : errs) {
						ValidationError.addError(this.validationErrors,
								 err.getType(), null, err.getPropertyName(), err.getMessageId(), err.getMessage());
					}
					
				} catch (XmlException ee) {
					// The field already holds the set by this point, so a later call after this
					// exception returns the set as far as it was filled and does not parse again.
					throw AlraNoRuntimeException.asAlraNoRuntimeException( ee );
				} 
			}
		}
		return this.validationErrors;
	}
	
	/**
	 * Returns "" for an empty set and never builds an XML document in that case. Otherwise it adds
	 * one element per error, in the set's sorted order, with its type, message ID, message and
	 * property name.
	 */
	public static String errorsToString(SortedSet<ValidationError> errorSet) {
		String validErrors="";
		if (!errorSet.isEmpty()) {
			PoValidationDataDocument poValidationDataDoc = PoValidationDataDocument.Factory.newInstance();
			PoValidationDataDocument.PoValidationData poValidationData = poValidationDataDoc.addNewPoValidationData();
			for (ValidationError error : errorSet) {
				ValidationErr err = poValidationData.addNewValidationErr();
				err.setType(error.getErrorType());
				err.setMessageId(error.getMessageId());
				err.setMessage(error.getMessage());
				err.setPropertyName(error.getPropertyName());
			}
			validErrors = poValidationDataDoc.xmlText();
		}
		return validErrors;
	}
	
	/**
	 * Returns the raw XML string given to the constructor, not the parsed set.
	 */
	public synchronized String getValidationErrs() {
		return this.validationErrs;
	}

        public <T> String toXML() {
            VersionSummaryDocument vsDoc = VersionSummaryDocument.Factory.newInstance();
            VersionSummaryDocument.VersionSummary vs = vsDoc.addNewVersionSummary();
            vs.setName(this.getName());
            vs.setGuid(this.getGuid());
            // The ID is written in its external string form through ID.toExternalString, the same
            // form used for lastModifiedBy below.
            vs.setId(ID.toExternalString(this.getId()));
            vs.setDescription(this.getDescription());
            // Version and root IDs are written without null checks, so a null versionId or rootId
            // makes this method throw NullPointerException.
            vs.setVersionId(this.getVersionId().toString());
            vs.setRootId(this.getRootId().toString());
            //setting the last modified if not null, null causes an error
            if(this.getLastModified() != null) {
                vs.setLastModified(this.getLastModified().toString());
            }
            if (this.getLastModifiedBy() != null) {
                vs.setLastModifiedBy(ID.toExternalString(this.getLastModifiedBy()));
            }
            vs.setXml(this.getXml());

            return vsDoc.xmlText();
        }

        /**
         * Shows only the ID and the name, not the version IDs or the XML.
         */
        public String toString() {
		return "POVersionSummary("+  this.id  + "," + this.name + ")";
	}

}
