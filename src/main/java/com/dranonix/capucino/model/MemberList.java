/*
 * Wraps the member rows, departments and staff mixed, that one member-list reply carries.
 */
package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

public class MemberList implements Serializable {

    private List<MemberBean> list;

    public List<MemberBean> getList() {
        return list;
    }
}
