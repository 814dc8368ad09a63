package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.Duplicata;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.util.LogToFile;

/**
 * What is recorded once a document printed: a first receipt marks its header printed, a duplicate
 * records its Duplicata row.
 */
public class Decreaser {

    private final DataLogicSales dlSales;
    private final String ticketId;
    private final String type;
    private final Duplicata duplicata;

    public Decreaser(DataLogicSales dlSales, String ticketId, String type, Duplicata duplicata, int numOrder) {
        this.dlSales = dlSales;
        this.ticketId = ticketId;
        this.type = type;
        this.duplicata = duplicata;
    }

    /** Run once the document printed: a first receipt marks its header printed, a duplicate records its Duplicata row. */
    public void decrease() {
        try {
            if ("TICKET".equals(type)) {
                dlSales.setTicketPrinted(ticketId);
            } else if ("DUPLICATA".equals(type)) {
                dlSales.addDuplicata(duplicata);
            }
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
}
