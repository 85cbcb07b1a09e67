package com.alvilin.utility.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Propagation;

@Target( { ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface TransactionType {

    Propagation propagation() default Propagation.REQUIRED;

    // A value of zero or below lets a new transaction take the default timeout from
    // ProgrammaticTransactionSupport.
    int timeoutSeconds() default 0;  // negative or zero to use the default

    boolean readOnly() default false;

    // Applies only when a new transaction is started. Otherwise a value above zero just logs a
    // warning.
    int retryOnDeadlockLimit() default -1;  // -1 for default, positive value or zero for explicit retry limit
}
