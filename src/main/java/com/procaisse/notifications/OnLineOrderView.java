/*
 * Holds one online order ready for display: text values already formatted, a numeric status, and
 * the OrderOnLine it was built from. All fields are final and set only by the constructor, so a
 * row never changes; a new status means building a new instance.
 */
package com.procaisse.notifications;

import com.telvozo.beans.OrderOnLine;

/**
 * One row of the online orders table; status is 0 pending, 1 removed, 2 accepted.
 */
public class OnLineOrderView {

    private final String commandNum;
    private final String dateOrder;
    private final String dateDelivry;
    private final String typeOrder;
    private final String customerName;
    private final String customerTel;
    private final String totalOrder;
    private final String typePayement;
    private final int status;
    private final String customerAdress;
    /**
     * Keeps the source order so an action on a row can reach the full order and its JSON.
     */
    private final OrderOnLine doc;

    /**
     * Takes the values in table order; the callers pass them already formatted, so no conversion
     * happens here.
     */
    public OnLineOrderView(String commandNum, String dateOrder, String dateDelivry, String typeOrder, String customerName,
            String customerTel, String totalOrder, String typePayement, int status, String customerAdress, OrderOnLine doc) {
        this.commandNum = commandNum;
        this.dateOrder = dateOrder;
        this.dateDelivry = dateDelivry;
        this.typeOrder = typeOrder;
        this.customerName = customerName;
        this.customerTel = customerTel;
        this.totalOrder = totalOrder;
        this.typePayement = typePayement;
        this.status = status;
        this.customerAdress = customerAdress;
        this.doc = doc;
    }

    public String getCommandNum() {
        return commandNum;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public String getDateDelivry() {
        return dateDelivry;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getTotalOrder() {
        return totalOrder;
    }

    public String getTypePayement() {
        return typePayement;
    }

    public int getStatus() {
        return status;
    }

    public String getCustomerAdress() {
        return customerAdress;
    }

    public OrderOnLine getDoc() {
        return doc;
    }
}
