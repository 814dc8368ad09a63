/*
 * Order ticket loaded field by field from a ticket query row through readValues. Its lines,
 * payments, customer and table are attached afterwards through setters. A new instance gets a
 * random UUID id and the current time, which readValues overwrites. clone gives a copy with fresh
 * line objects and a new list of the same payments, and toString and getEntete give a matching CSV
 * row and header for export.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.format.Formats;
import com.telvozo.pos.customers.AddressInfo;
import com.telvozo.pos.customers.CustomerInfoExt;
import com.telvozo.pos.payment.PaymentInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Ticket (commande) : tables TICKETS et RECEIPTS. Lu par SerializerReadClass
 * suivant les colonnes de DataLogicOrder.requestTicket ; les lignes, les
 * paiements, le client, l'adresse et la table sont chargés à part.
 */
public class TicketInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int ticketId;
	private String type;
	private String modePayment;
	private Date date;
	private UserInfo user;
	/**
	 * -1 means no customer only on a new ticket, because readValues turns a NULL column into 0.
	 * The address and idTable fields follow the same rule.
	 */
	private int customerId = -1;
	private String status;
	private double total;
	private int address = -1;
	private int numero_order;
	private int idTable = -1;
	private double discount;
	private int bipper;
	private String reason_cancel;
	private boolean paid;
	private String source_order;
	private String name_customer;
	private boolean closed;
	private String origineCanceledTicketString;
	/**
	 * The lists start empty rather than null, so getLinesCount and clone work on a new ticket.
	 * Passing null to setLines makes both of them throw NullPointerException.
	 */
	private List<TicketLineInfo> lines = new ArrayList<>();
	private List<PaymentInfo> payments = new ArrayList<>();
	private CustomerInfoExt customer;
	private TableInfo table;

	public TicketInfo() {
		// A ticket made in memory already has a unique id and a creation time, and readValues
		// replaces both when a ticket is loaded.
		id = UUID.randomUUID().toString();
		date = new Date();
	}

	/** Columns of DataLogicOrder.requestTicket, in order. */
	public void readValues(DataRead dr) throws BasicException {
		// Column indexes follow the query layout. Positions 2, 6, 8, 9, 19, 21, 23 to 27, 29, 30
		// and 33 are not kept by this class.
		id = dr.getString(1);
		ticketId = ReadUtils.i(dr.getInt(3));
		type = dr.getString(4);
		modePayment = dr.getString(5);
		date = dr.getTimestamp(7);
		// Columns 10 and 11 become the two constructor arguments, so each read creates a new
		// UserInfo.
		user = new UserInfo(dr.getString(10), dr.getString(11));
		customerId = ReadUtils.i(dr.getInt(12));
		status = dr.getString(13);
		total = ReadUtils.d(dr.getDouble(14));
		address = ReadUtils.i(dr.getInt(15));
		numero_order = ReadUtils.i(dr.getInt(16));
		idTable = ReadUtils.i(dr.getInt(17));
		discount = ReadUtils.d(dr.getDouble(18));
		bipper = ReadUtils.i(dr.getInt(20));
		reason_cancel = dr.getString(22);
		paid = ReadUtils.b(dr.getBoolean(28));
		source_order = dr.getString(31);
		name_customer = dr.getString(32);
		closed = ReadUtils.b(dr.getBoolean(34));
		origineCanceledTicketString = dr.getString(35);
	}

	/** Copie dont les listes de lignes et de paiements sont propres à la copie. */
	@Override
	public Object clone() {
		try {
			// super.clone copies every field by reference, including user, customer and table;
			// only the two lists are replaced below.
			TicketInfo ticket = (TicketInfo) super.clone();
			ticket.lines = new ArrayList<>();
			for (TicketLineInfo line : lines) {
				// The copy constructor gives each line its own product and ingredient lists, but
				// the items in those lists and the tax object remain shared.
				ticket.lines.add(new TicketLineInfo(line));
			}
			// The copy gets a new list holding the same payment objects. Adding or removing a
			// payment on the copy leaves the original list unchanged, but edits to a payment
			// object show in both tickets.
			ticket.payments = new ArrayList<>(payments);
			return ticket;
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable. The exception is rethrown
			// unchecked, so callers do not need a catch block.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public int getTicketId() {
		return ticketId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public UserInfo getUser() {
		return user;
	}

	public int getCustomerId() {
		return customerId;
	}

	public String getStatus() {
		return status;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String printTotalOrder() {
		return Formats.CURRENCY.formatValue(total);
	}

	public int getAddress() {
		return address;
	}

	public int getNumero_order() {
		return numero_order;
	}

	public void setNumero_order(int numero_order) {
		this.numero_order = numero_order;
	}

	public int getIdTable() {
		return idTable;
	}

	public int getBipper() {
		return bipper;
	}

	public String getOrigineCanceledTicketString() {
		return origineCanceledTicketString;
	}

	public boolean isPaid() {
		return paid;
	}

	public String getSource_order() {
		return source_order;
	}

	public String getName_customer() {
		return name_customer;
	}

	public boolean getClosed() {
		return closed;
	}

	public List<TicketLineInfo> getLines() {
		return lines;
	}

	public void setLines(List<TicketLineInfo> lines) {
		this.lines = lines;
	}

	public int getLinesCount() {
		return lines.size();
	}

	public List<PaymentInfo> getPayments() {
		return payments;
	}

	public void setPayments(List<PaymentInfo> payments) {
		this.payments = payments;
	}

	public CustomerInfoExt getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerInfoExt customer) {
		this.customer = customer;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
	}

	public TableInfo getTable() {
		return table;
	}

	public void setTable(TableInfo table) {
		this.table = table;
	}

	/** Ligne d'entête du fichier tickets.csv de l'archive. */
	public String getEntete() {
		return "id,ticketId,type,date,user,status,modePayment,total,discount,numero_order,paid,closed,reason_cancel,canceled_ticket_id";
	}

	@Override
	public String toString() {
		// The field order matches getEntete. A null id prints as "null", as do the other null text
		// fields; only a null date or user prints as an empty field.
		StringBuilder builder = new StringBuilder(String.valueOf(id));
		builder.append(",").append(ticketId);
		builder.append(",").append(type);
		builder.append(",").append(date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		builder.append(",").append(user == null ? "" : user.getId());
		builder.append(",").append(status);
		builder.append(",").append(modePayment);
		builder.append(",").append(total);
		builder.append(",").append(discount);
		builder.append(",").append(numero_order);
		builder.append(",").append(paid);
		builder.append(",").append(closed);
		builder.append(",").append(reason_cancel);
		builder.append(",").append(origineCanceledTicketString);
		return builder.toString();
	}
}
