package com.telvozo.service;

import java.util.Date;

/**
 * Fetches the orders of the online platform for one restaurant into AppVarUtils.QUEUED_ONLINE_ORDERS.
 */
public class OrderOnLineService {

    private final String id;

    public OrderOnLineService(String id) {
        this.id = id;
    }

    public void updateUnsynchronizedOrders(Date date) {
        throw new UnsupportedOperationException("issue E");
    }
}
