package com.telvozo.pos.printer;

import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;

/**
 * What is recorded once a document printed: a first receipt marks its header printed, a duplicate
 * records its Duplicata row.
 */
public class Decreaser {

    private final DataLogicSales dlSales;
    private final String ticketId;
    private final String type;
    private final Duplicata duplicata;
    private final int numOrder;

    public Decreaser(DataLogicSales dlSales, String ticketId, String type, Duplicata duplicata, int numOrder) {
        this.dlSales = dlSales;
        this.ticketId = ticketId;
        this.type = type;
        this.duplicata = duplicata;
        this.numOrder = numOrder;
    }
}
