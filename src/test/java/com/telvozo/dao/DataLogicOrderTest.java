/*
 * Checks DataLogicOrder on a test database that is seeded with plain SQL. The first test gets the
 * DAO as a bean of the application built by TestSupport. It then checks which TICKETS rows each
 * call-centre query returns, given each row's till, status and user. The second test builds the
 * DAO directly on a session's URL and round-trips a TicketAvoir through adding, lookup and update.
 */
package com.telvozo.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.telvozo.TestSupport;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TicketInfo;

import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The call-centre lists and the credit notes (avoirs) of DataLogicOrder, obtained as popUpPrint does. */
class DataLogicOrderTest {

    /**
     * Joins the ticket ids in list order, so "" means an empty list and "a" means exactly ticket
     * a, because every seeded id is one letter.
     */
    private static String ids(List<TicketInfo> tickets) {
        return tickets.stream().map(TicketInfo::getId).reduce("", String::concat);
    }

    @Test
    void callCentreListsHoldThePendingOrdersOfTheOtherTills() throws Exception {
        JRootApp app = TestSupport.app();
        try (Statement st = app.getSession().getConnection().createStatement()) {
            st.execute("INSERT INTO CAISSE (NAME, TOKEN) VALUES ('Centre', 'cc')");
            st.execute("INSERT INTO CUSTOMERS (NAME, PHONE) VALUES ('Dupont', '0600')");
            // a: pending delivery of the call centre by user 1; b: delivered, by user 0; c: pending, but of this till (caisse 1)
            for (String t : new String[]{"'a', 2, '1', 1, 'pending', 'En Livraison'", "'b', 2, '0', NULL, 'livre', 'En Livraison'",
                    "'c', 1, '1', NULL, 'pending', 'En Livraison'"}) {
                // The first three characters of each spec are the quoted id, such as 'a', so each
                // ticket gets a RECEIPTS row with the same id.
                st.execute("INSERT INTO RECEIPTS (ID, DATENEW) VALUES (" + t.substring(0, 3) + ", CURRENT_TIMESTAMP)");
                // The spec fills CAISSE to TYPE, and the trailing values give every ticket
                // TICKETID 7 and IS_AGENT_CALLCENTER 1.
                st.execute("INSERT INTO TICKETS (ID, CAISSE, PERSON, CUSTOMER, STATUS, TYPE, TICKETID, IS_AGENT_CALLCENTER) VALUES (" + t + ", 7, 1)");
            }
        }
        DataLogicOrder dl = (DataLogicOrder) app.getBean("com.telvozo.dao.DataLogicOrder");

        // Only a is pending on another till: b is 'livre' and c belongs to till 1.
        List<TicketInfo> pending = dl.loadCallCenter();
        assertEquals("a", ids(pending));
        // The customer and the user come back filled from the CUSTOMERS row and the PERSON id, not
        // just as ids.
        assertEquals("Dupont", pending.get(0).getCustomer().getName());
        assertEquals("Caissier", pending.get(0).getUser().getName());
        assertEquals("a", ids(dl.loadTicketCallCenter()));
        assertEquals("a", ids(dl.loadCallCenterByUser("1")));
        // User 0 has only the delivered order b, so the pending list by user is empty.
        assertEquals("", ids(dl.loadCallCenterByUser("0")));
        // The delivered order shows up in the decaissement lists instead.
        assertEquals("b", ids(dl.loadDecaissementCallCenter()));
        assertEquals("b", ids(dl.loadDecaissementByUser("0")));

        dl.setTicketCallCenterNotify(true);
        // With the notify flag set, loadTicketCallCenter returns nothing, while loadCallCenter
        // below still returns a.
        assertEquals("", ids(dl.loadTicketCallCenter()));
        assertEquals("a", ids(dl.loadCallCenter()));
        dl.acceptOrder("a");
        // acceptOrder stores 1 in ACCEPTED, and the NUMBER reader returns it as 1.0.
        assertEquals(1.0, DataLogicSales.find(app.getSession(), "SELECT ACCEPTED FROM TICKETS WHERE ID = 'a'", DataLogicSales.NUMBER));
    }

    @Test
    void creditNoteIsAddedFoundAndUsed() throws Exception {
        Session s = TestSupport.session();
        DataLogicOrder dl = new DataLogicOrder(s.getURL(), "APP", "");
        // The expiry is cut to whole seconds and set one day ahead, so it compares equal after the
        // database round trip.
        Date expiry = new Date(System.currentTimeMillis() / 1000 * 1000 + 86400000L);
        // The amount is given as -12.5, but it is read back as 12.5 below.
        dl.AddAvoir(new TicketAvoir(0, -12.5, false, expiry, "AV0001", "ticket-1", "t1"));

        TicketAvoir avoir = dl.findTicketAvoirByBarCode("AV0001");
        assertEquals(12.5, avoir.getAmount());
        assertFalse(avoir.isUsed());
        assertEquals(expiry, avoir.getExpirationDate());
        assertEquals("ticket-1", avoir.getOrigin());
        assertEquals(avoir.getId(), dl.findTicketAvoirByTicket("t1").getId());
        assertEquals(avoir.getId(), dl.getLastAvoirId());
        // After the reads and getLastAvoirId, the DAO's shared statement is left closed.
        assertTrue(dl.pstmt.isClosed());

        // The update is matched by id and changes both the amount and the used flag.
        dl.updateTicketAvoir(new TicketAvoir(avoir.getId(), 2.5, true, expiry, "AV0001", "ticket-1", "t1"));
        avoir = dl.findTicketAvoirByBarCode("AV0001");
        assertEquals(2.5, avoir.getAmount());
        assertTrue(avoir.isUsed());
    }
}
