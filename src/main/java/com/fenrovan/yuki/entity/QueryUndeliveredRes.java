/*
 * Holds a list of PayOrderInfo entries. The no-argument constructor makes it empty; the other
 * constructor stores the caller's list as given, null included.
 */
package com.fenrovan.yuki.entity;

import com.fenrovan.yuki.util.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class QueryUndeliveredRes {
    public List<PayOrderInfo> list;

    public QueryUndeliveredRes(){
        list = new ArrayList<>();
    }

    public QueryUndeliveredRes(List<PayOrderInfo> list) {
        super();
        this.list = list;
    }
}
