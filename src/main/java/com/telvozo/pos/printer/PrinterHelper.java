package com.telvozo.pos.printer;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Formats the documents of the till (receipts, kitchen tickets, labels, credit notes, online orders)
 * and sends them to the printers.
 */
public class PrinterHelper {

    public static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    public void printLabel(TicketInfo ticket, String status, List<PrinterInfo> printers, Decreaser decreaser) throws IOException {
        throw new UnsupportedOperationException("issue C");
    }

    public void printKitchenTickets(TicketInfo ticket, String type, List<PrinterInfo> printers, List<TicketLineInfo> lines,
            List<TicketLineInfo> linesSpLater, List<TicketLineInfo> linesEmp, List<TicketLineInfo> linesEmpLater,
            boolean displayQuantity, boolean printFond, boolean isSeparate, boolean displayNumOrder,
            boolean displayNameServeur, String message, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue C");
    }

    public void printKitchenTicketCanceld(TicketInfo ticket, List<PrinterInfo> printers, List<TicketLineInfo> lines,
            boolean displayNumOrder, boolean displayNameServeur, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue C");
    }

    public void printRappelTickets(int numOrder, TicketInfo ticket, EnteteInfo entete, long impressionNumber, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue C");
    }

    public void printAvoir(double amount, EnteteInfo entete, TicketAvoir avoir, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue C");
    }

    public void printOnLineOrder(OrderOnLine order, EnteteInfo entete, Decreaser decreaser) {
        throw new UnsupportedOperationException("issue E");
    }
}
