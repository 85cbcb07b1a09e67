package com.alvilin.server.core.validator;

import com.alvilin.client.persistence.common.validator.TWValidator;

/**
 * Common base for server-side TWValidator implementations; it adds no members.
 */
public abstract class AbstractServerSideValidator implements TWValidator {
  // this class exists to be a generic subclass for other server-side
  // validators
}
