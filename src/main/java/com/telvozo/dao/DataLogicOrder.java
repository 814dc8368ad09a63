/*
 * Reads and updates call-center order tickets and manages credit-note (avoir) rows through
 * prepared SQL sentences on one shared Session. init stores the session, hands it to the sales
 * helper when one exists, and builds the base ticket SELECT and avoir SELECT, so it must run
 * before any query. Each ticket loader binds AppLocal.token, maps the rows to TicketInfo objects,
 * then attaches a full customer through DataLogicSales when that helper is set. The avoir methods
 * insert, find and update TICKET_AVOIR rows, and getLastAvoirId pushes the highest stored id into
 * TicketAvoir's shared counter.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.data.loader.DataParams;
import com.telvozo.data.loader.PreparedSentence;
import com.telvozo.data.loader.SerializerReadClass;
import com.telvozo.data.loader.SerializerWriteParams;
import com.telvozo.data.loader.SerializerWriteString;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.NumericUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DataLogicOrder extends BeanFactoryDataSingle {
	protected Session s;
	/**
	 * Holds the statement prepared by getLastAvoirId; it is reassigned on each call and closed
	 * before that method returns normally.
	 */
	protected PreparedStatement pstmt;
	FilerUtils m_FilerUtils = FilerUtils.getInstance();

	/**
	 * Stays null with the three-argument constructor, in which case the loaders leave each
	 * ticket's customer unset.
	 */
	private DataLogicSales m_dlSales = null;

	private String requestTicket;
	private String RequestAvoirQuery;

	/**
	 * initializer calls init before m_dlSales is created, so init's helper branch is skipped here
	 * and the new DataLogicSales does not receive this session from init.
	 */
	public DataLogicOrder() throws SQLException {
		initializer();
		m_dlSales = new DataLogicSales();
	}

	/**
	 * Connects with explicit credentials and never creates m_dlSales, so tickets loaded through
	 * this instance get no customer objects.
	 */
	public DataLogicOrder(String db_url, String db_user, String db_password) throws SQLException {
		initConnection(db_url, db_user, db_password);
	}

	private void initConnection(String db_url, String db_user, String db_password) throws SQLException {
		init(new Session(db_url, db_user, db_password));
	}

	// Method used by main constructor or in some other case
	private void initializer() throws SQLException {
		// The URL comes from AppLocal, while the user and password are fixed in code.
		String db_url = AppLocal.db_url;
		String db_user = "APP";
		String password = "<DB_PASSWORD>";
		initConnection(db_url, db_user, password);
	}

	@Override
	public void init(Session s) {
		this.s = s;
		if (m_dlSales != null) {
			m_dlSales.init(s);
		}

		// Nullable columns are wrapped in AppLocal.SQLFunction with a default: -1 for CUSTOMER,
		// address and idTable, 0 for invoice and OrigineTicket. The loaders treat a customer id of
		// -1 as no customer. The string ends with a space so the WHERE clauses can be appended
		// directly.
		requestTicket = "SELECT T.ID, T.TICKETTYPE, T.TICKETID, T.type, T.modePayment, T.tempsLv, R.DATENEW, R.MONEY, R.ATTRIBUTES, P.ID, P.NAME, "
				+ AppLocal.SQLFunction + "(T.CUSTOMER, -1) as CUSTOMER, T.STATUS, T.total, " + AppLocal.SQLFunction
				+ "(T.address, -1) as address,T.numero_order, " + AppLocal.SQLFunction
				+ "(T.idTable, -1) as idTable, T.discount, T.typediscount, T.bipper, T.transferred, T.reason_cancel, "
				+ AppLocal.SQLFunction
				+ "(T.invoice , 0) as invoice , PL.ID as ID_LIVREUR, PL.NAME as NAME_LIVREUR, "
				+ AppLocal.SQLFunction
				+ "(T.canceled_ticket_id_Int,0) as OrigineTicket,T.accepted , T.paid ,T.last_update, T.couverts, T.SOURCE_ORDER, T.NAME_CUSTOMER, T.date_paid, T.closed, T.canceled_ticket_id FROM RECEIPTS R JOIN TICKETS T ON R.ID = T.ID JOIN caisse C ON T.caisse <> C.ID LEFT OUTER JOIN PEOPLE P ON T.PERSON = P.ID LEFT OUTER JOIN PEOPLE PL ON T.livreur = PL.ID ";

		// Ends with a space; the find methods append their own WHERE clause.
		RequestAvoirQuery = "SELECT ID, AMOUNT, USED, EXPIRATION_DATE, BAR_CODE, ORIGIN FROM  TICKET_AVOIR ";

	}

	public final List<TicketInfo> loadCallCenter() throws BasicException {

		// Selects unpaid 'pending' call-center tickets for this register's token, newest first. A
		// customer id of -1, produced by the SQL default, becomes a null customer instead of a
		// lookup.
		List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
				+ "WHERE C.token = ? AND paid = 0 AND STATUS = 'pending' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ",
				SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);

		for (TicketInfo ticket : tickets) {
			if (ticket != null) {
				if (m_dlSales != null) {
					int customerid = ticket.getCustomerId();
					ticket.setCustomer(customerid == -1 ? null : m_dlSales.loadCustomerExt(customerid));
				}
			}
		}

		return tickets;
	}

	/**
	 * Same filter as loadCallCenter plus is_notified_callcenter = 0. Once
	 * setTicketCallCenterNotify(true) flags these rows, they drop out of this list.
	 */
	public final List<TicketInfo> loadTicketCallCenter() throws BasicException {
		List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
				+ "WHERE C.token = ? AND T.paid = 0 AND T.STATUS = 'pending' AND T.is_agent_callcenter = 1  AND T.is_notified_callcenter = 0 ORDER BY R.DATENEW desc ",
				SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);

		for (TicketInfo ticket : tickets) {
			if (ticket != null) {
				if (m_dlSales != null) {
					int customerid = ticket.getCustomerId();
					ticket.setCustomer(customerid == -1 ? null : m_dlSales.loadCustomerExt(customerid));
				}
			}
		}

		return tickets;
	}

	/**
	 * Selects unpaid call-center tickets in status 'livre' instead of 'pending'.
	 */
	public final List<TicketInfo> loadDecaissementCallCenter() throws BasicException {
		List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
				+ "WHERE C.token = ? AND T.paid = 0 AND T.STATUS = 'livre' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ",
				SerializerWriteString.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(AppLocal.token);

		for (TicketInfo ticket : tickets) {
			if (ticket != null) {
				if (m_dlSales != null) {
					int customerid = ticket.getCustomerId();
					ticket.setCustomer(customerid == -1 ? null : m_dlSales.loadCustomerExt(customerid));
				}
			}
		}

		return tickets;
	}

	public final List<TicketInfo> loadDecaissementByUser(String user) throws BasicException {
		// The two placeholders are bound in order: token first, then the user id matched against
		// P.ID.
		List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
				+ "WHERE C.token = ?  AND P.ID = ? AND paid = 0 AND STATUS = 'livre' AND T.is_agent_callcenter = 1 ORDER BY R.DATENEW desc ",
				SerializerWriteParams.INSTANCE, new SerializerReadClass(TicketInfo.class)).list(new DataParams() {
					@Override
					public void writeValues() throws BasicException {
						setString(1, AppLocal.token);
						setString(2, user);
					}
				});

		for (TicketInfo ticket : tickets) {
			if (ticket != null) {

				if (m_dlSales != null) {
					int customerid = ticket.getCustomerId();
					ticket.setCustomer(customerid == -1 ? null : m_dlSales.loadCustomerExt(customerid));
				}
			}
		}

		return tickets;
	}

	public final List<TicketInfo> loadCallCenterByUser(String user) throws BasicException {

		// Adds the type 'En Livraison' filter to the per-user pending selection.
		List<TicketInfo> tickets = new PreparedSentence(s, requestTicket
				+ "WHERE C.token = ? AND P.ID = ? AND paid = 0 AND type ='En Livraison' AND STATUS = 'pending' AND T.is_agent_callcenter = 1 "
				+ "ORDER BY R.DATENEW desc ", SerializerWriteParams.INSTANCE, new SerializerReadClass(TicketInfo.class))
						.list(new DataParams() {
							@Override
							public void writeValues() throws BasicException {
								setString(1, AppLocal.token);
								setString(2, user);
							}
						});

		for (TicketInfo ticket : tickets) {
			if (ticket != null) {

				if (m_dlSales != null) {
					int customerid = ticket.getCustomerId();
					ticket.setCustomer(customerid == -1 ? null : m_dlSales.loadCustomerExt(customerid));
				}
			}
		}

		return tickets;
	}

	public void setTicketCallCenterNotify(boolean b) throws BasicException {
		// The subquery excludes tickets whose caisse carries this token. This matches the caisse
		// join in loadTicketCallCenter, so the flag covers the same rows that method returns.
		new PreparedSentence(s,
				"UPDATE TICKETS T "
				+ "SET T.is_notified_callcenter = ? "
				+ "WHERE T.caisse NOT IN (SELECT C.ID FROM caisse C WHERE C.token = ? ) AND T.paid = 0 AND T.STATUS = 'pending' "
				+ "AND T.is_agent_callcenter = 1",
				SerializerWriteParams.INSTANCE).exec(new DataParams() {
					@Override
					public void writeValues() throws BasicException {
						setBoolean(1, b);
						setString(2, AppLocal.token);
					}
				});
	}

	/**
	 * Marks one ticket accepted by ID; an unknown ID updates no row and raises nothing here.
	 */
	public void acceptOrder(final String id) throws BasicException {
		new PreparedSentence(s,
				"UPDATE TICKETS  SET accepted = 1 WHERE ID = ?",
				SerializerWriteParams.INSTANCE).exec(new DataParams() {
					@Override
					public void writeValues() throws BasicException {
						setString(1, id);
					}
				});
	}

	/**
	 * The amount is stored as its rounded absolute value, so -12.5 is saved as 12.5. The returned
	 * object is the argument itself: the generated id is not read back, and getLastAvoirId reads
	 * the maximum id separately.
	 */
	public TicketAvoir AddAvoir(final TicketAvoir avoir) throws BasicException, SQLException {
		final String SQL = "INSERT INTO TICKET_AVOIR  ( AMOUNT, USED, EXPIRATION_DATE, BAR_CODE,origin, TICKET)  VALUES( ? , ?, ?, ?, ?, ?)";

		new PreparedSentence(s, SQL, SerializerWriteParams.INSTANCE).exec(new DataParams() {
			@Override
			public void writeValues() throws BasicException {
				setDouble(1, NumericUtils.round(Math.abs(avoir.getAmount())));
				setBoolean(2, avoir.isUsed());
				setTimestamp(3, avoir.getExpirationDate());
				setString(4, avoir.getBarCode());
				setString(5, avoir.getOrigin());
				setString(6, avoir.getTicket());

			}

		});
		System.out.println("avoir " + avoir);

		return avoir;
	}

	/**
	 * For an empty table, max(id) is SQL NULL and getInt returns 0 for it, so both the result and
	 * TicketAvoir's last id become 0.
	 */
	public final int getLastAvoirId() throws SQLException {
		int number = 0;
		String SQL = "select max(id) as last_id from Ticket_Avoir ";

		pstmt = s.getConnection().prepareStatement(SQL);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			number = rs.getInt("last_id");
		}
		pstmt.close();
		// Updates TicketAvoir's static last id, which is shared by every caller of that class.
		TicketAvoir.setLastId(number);
		return number;
	}

	public final TicketAvoir findTicketAvoirByBarCode(final String barCode) throws BasicException {
		// LIKE is used, so '%' or '_' inside barCode act as wildcards rather than literal
		// characters.
		return (TicketAvoir) new PreparedSentence(s, RequestAvoirQuery + " WHERE BAR_CODE like ? ",
				SerializerWriteString.INSTANCE, TicketAvoir.getSerializerRead()).find(barCode);
	}

	public final TicketAvoir findTicketAvoirByTicket(final String ticket) throws BasicException {
		// Matches the TICKET column that AddAvoir fills from avoir.getTicket().
		return (TicketAvoir) new PreparedSentence(s, RequestAvoirQuery + " WHERE TICKET = ? ",
				SerializerWriteString.INSTANCE, TicketAvoir.getSerializerRead()).find(ticket);
	}

	public void updateTicketAvoir(final TicketAvoir avoir) throws BasicException {
		// ORIGIN and TICKET are not updated, and the row is chosen by the object's id, which must
		// already be set.
		String sql = "UPDATE TICKET_AVOIR SET  AMOUNT = ?, USED = ?, EXPIRATION_DATE =?, BAR_CODE = ? WHERE ID = ? ";

		new PreparedSentence(s, sql, SerializerWriteParams.INSTANCE).exec(new DataParams() {

			@Override
			public void writeValues() throws BasicException {

				// Unlike AddAvoir, no absolute value is taken, so a negative amount keeps its sign
				// here.
				setDouble(1, NumericUtils.round(avoir.getAmount()));
				setBoolean(2, avoir.isUsed());
				setTimestamp(3, avoir.getExpirationDate());
				setString(4, avoir.getBarCode());
				setInt(5, avoir.getId());
			}

		});
	}

}
