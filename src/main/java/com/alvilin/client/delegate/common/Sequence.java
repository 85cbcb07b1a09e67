/*
 * Contract for objects carrying a BigDecimal sequence value; setting it may fail with
 * BusinessDelegateException.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.delegate.BusinessDelegateException;

import java.math.BigDecimal;

public interface Sequence
{

    public BigDecimal getSeq();

    public void setSeq(BigDecimal newSeq) throws BusinessDelegateException;

}
