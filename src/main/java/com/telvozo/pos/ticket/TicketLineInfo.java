/*
 * One line of a ticket: product reference and name, quantity, unit price, tax, flags for an
 * off-catalogue item, a menu and a kitchen break, serving details, paid units and the printers
 * that receive it. The serializer builds a line from a row and leaves the printers, the update
 * type and both item lists at their defaults for callers to set. The copy constructor duplicates a
 * line for TicketInfo.clone, and getIngredientsInclus turns the included ingredients into
 * printable text.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ligne de ticket. Une ligne "next" sépare les suites envoyées en cuisine,
 * une ligne "diver" est un article hors catalogue.
 */
public class TicketLineInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * -1 marks a line with no catalogue product, both on a new line and after reading a row.
	 */
	private int productID = -1;
	private String nameProduct;
	private double multiply;
	private double price;
	private TaxInfo taxInfo;
	private boolean diver;
	private boolean menu;
	private boolean next;
	private String place_served;
	private String time_served;
	private double units_paid;
	/**
	 * -1 means no printer. The serializer never sets these fields, so a loaded line keeps -1 until
	 * setPrinterID or setPrinterLabel is called.
	 */
	private int printerID = -1;
	private int printerLabel = -1;
	/**
	 * Neither field is read from a row. typeUpdate is set only through setTypeUpdate, and
	 * nextRetourn is only copied from another line.
	 */
	private String typeUpdate;
	private String nextRetourn;
	private List<ProductTicket> listProducts = new ArrayList<>();
	private List<SupplementItemInfo> listIngredientsIN = new ArrayList<>();

	public TicketLineInfo() {
	}

	public TicketLineInfo(TicketLineInfo line) {
		id = line.id;
		productID = line.productID;
		nameProduct = line.nameProduct;
		multiply = line.multiply;
		price = line.price;
		// The tax object is shared with the source line, not duplicated.
		taxInfo = line.taxInfo;
		diver = line.diver;
		menu = line.menu;
		next = line.next;
		place_served = line.place_served;
		time_served = line.time_served;
		units_paid = line.units_paid;
		printerID = line.printerID;
		printerLabel = line.printerLabel;
		typeUpdate = line.typeUpdate;
		nextRetourn = line.nextRetourn;
		// The copy gets new lists holding the same items, so adding to or removing from them
		// leaves the source's lists unchanged. A null list in the source makes this throw
		// NullPointerException.
		listProducts = new ArrayList<>(line.listProducts);
		listIngredientsIN = new ArrayList<>(line.listIngredientsIN);
	}

	public int getID() {
		return id;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getNameProduct() {
		return nameProduct;
	}

	public void setNameProduct(String nameProduct) {
		this.nameProduct = nameProduct;
	}

	public double getMultiply() {
		return multiply;
	}

	public void setMultiply(double multiply) {
		this.multiply = multiply;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public TaxInfo getTaxInfo() {
		return taxInfo;
	}

	public void setTaxInfo(TaxInfo taxInfo) {
		this.taxInfo = taxInfo;
	}

	public boolean isDiver() {
		return diver;
	}

	public boolean isMenu() {
		return menu;
	}

	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	public String getPlace_served() {
		return place_served;
	}

	public String getTime_served() {
		return time_served;
	}

	public double getUnits_paid() {
		return units_paid;
	}

	public int getPrinterID() {
		return printerID;
	}

	public void setPrinterID(int printerID) {
		this.printerID = printerID;
	}

	public int getPrinterLabel() {
		return printerLabel;
	}

	public void setPrinterLabel(int printerLabel) {
		this.printerLabel = printerLabel;
	}

	public String getTypeUpdate() {
		return typeUpdate;
	}

	public void setTypeUpdate(String typeUpdate) {
		this.typeUpdate = typeUpdate;
	}

	public String getNextRetourn() {
		return nextRetourn;
	}

	public List<ProductTicket> getListProducts() {
		return listProducts;
	}

	public void setListProducts(List<ProductTicket> listProducts) {
		this.listProducts = listProducts;
	}

	public void setListIngredientsIN(List<SupplementItemInfo> listIngredientsIN) {
		this.listIngredientsIN = listIngredientsIN;
	}

	/** Les ingrédients inclus du produit, séparés par des virgules. */
	public String getIngredientsInclus() {
		StringBuilder builder = new StringBuilder();
		// This guards against a list set to null through setListIngredientsIN. A null list and an
		// empty list both produce "".
		if (listIngredientsIN != null) {
			for (SupplementItemInfo item : listIngredientsIN) {
				// The separator goes before every name except the first, so names A, B and C give
				// "A, B, C" with no trailing comma.
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(item.getName());
			}
		}
		return builder.toString();
	}

	// columns: ID, TICKET, PRODUCT (NULL/-1 for "divers"), NAME, UNITS, PRICE, TAXID, TAXNAME, TAXRATE, DIVERS, MENU, NEXT,
	// PLACE_SERVED, TIME_SERVED, UNITS_PAID
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				TicketLineInfo line = new TicketLineInfo();
				// Column 2 (TICKET) is skipped. NULL numbers become 0 and NULL flags become false,
				// except for the product id.
				line.id = ReadUtils.i(dr.getInt(1));
				line.productID = ReadUtils.n(dr.getInt(3));
				line.nameProduct = dr.getString(4);
				line.multiply = ReadUtils.d(dr.getDouble(5));
				line.price = ReadUtils.d(dr.getDouble(6));
				// Each line gets a new TaxInfo built from columns 7 to 9, and a NULL rate becomes
				// 0.0.
				line.taxInfo = new TaxInfo(dr.getString(7), dr.getString(8), ReadUtils.d(dr.getDouble(9)));
				line.diver = ReadUtils.b(dr.getBoolean(10));
				line.menu = ReadUtils.b(dr.getBoolean(11));
				line.next = ReadUtils.b(dr.getBoolean(12));
				line.place_served = dr.getString(13);
				line.time_served = dr.getString(14);
				line.units_paid = ReadUtils.d(dr.getDouble(15));
				return line;
			}
		};
	}
}
