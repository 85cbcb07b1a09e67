/*
 * Pre/post item record built on its generated base class, adding the PRE_ASSIGNMENT (1) and
 * POST_ASSIGNMENT (2) BigDecimal constants; both constructors defer to the base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWProcessItemPrePostAutoGen;

import java.math.BigDecimal;

public class TWProcessItemPrePost extends TWProcessItemPrePostAutoGen
{
    public static final BigDecimal PRE_ASSIGNMENT = BigDecimal.valueOf(1);
    public static final BigDecimal POST_ASSIGNMENT = BigDecimal.valueOf(2);

    public TWProcessItemPrePost()
    {
    }

    public TWProcessItemPrePost(TWProcessItem parent)
    {
        super(parent);
    }
}
