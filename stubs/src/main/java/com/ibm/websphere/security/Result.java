/*
 * Stand-in for the application server's user registry search Result (the host server can't be
 * had). Only the members its callers use.
 */
package com.ibm.websphere.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The names found by a user registry search, and whether more matched than the limit allowed.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private List list = new ArrayList();
    private boolean more;

    public Result() {
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public boolean hasMore() {
        return more;
    }

    public void setHasMore() {
        this.more = true;
    }
}
