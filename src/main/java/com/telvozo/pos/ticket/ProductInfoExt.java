/*
 * Product data taken from a wide product query that keeps only a few columns: id, code, name,
 * buying and selling price, category, tax category, printer, label printer, quantity and kitchen
 * display. The serializer sets every field directly. Setters exist for most fields, but the
 * printer, label printer and kitchen display have none, so only a row can change them.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

/**
 * Produit (table PRODUCTS).
 */
public class ProductInfoExt {

	private int ID;
	private String code;
	private String name;
	private double priceBuy;
	private double priceSell;
	private int categoryid;
	private String taxcategoryid;
	/**
	 * -1 means no printer, both on a new instance and after reading a NULL column, because
	 * ReadUtils.n maps NULL to -1.
	 */
	private int printerID = -1;
	private int printerLabel = -1;
	private double quantity;
	private int displayKitchen = -1;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPriceBuy() {
		return priceBuy;
	}

	public void setPriceBuy(double priceBuy) {
		this.priceBuy = priceBuy;
	}

	public double getPriceSell() {
		return priceSell;
	}

	public void setPriceSell(double priceSell) {
		this.priceSell = priceSell;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getTaxcategoryid() {
		return taxcategoryid;
	}

	/**
	 * Returns the same value as getTaxcategoryid under a different spelling.
	 */
	public String getTaxCategoryID() {
		return taxcategoryid;
	}

	public void setTaxcategoryid(String taxcategoryid) {
		this.taxcategoryid = taxcategoryid;
	}

	public int getPrinterID() {
		return printerID;
	}

	public int getPrinterLabel() {
		return printerLabel;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getDisplayKitchen() {
		return displayKitchen;
	}

	/** Follows the 73 columns of DataLogicProduct.requestProducts; reads the ones this class holds. */
	public static SerializerRead getSerializerRead() {
		return new SerializerRead() {
			public Object readValues(DataRead dr) throws BasicException {
				ProductInfoExt p = new ProductInfoExt();
				p.ID = ReadUtils.i(dr.getInt(1));
				p.code = dr.getString(2);
				p.name = dr.getString(3);
				p.priceBuy = ReadUtils.d(dr.getDouble(4));
				p.priceSell = ReadUtils.d(dr.getDouble(5));
				p.categoryid = ReadUtils.i(dr.getInt(6));
				p.taxcategoryid = dr.getString(7);
				// These column positions are fixed by the query, so adding or reordering columns
				// there shifts every index below.
				p.printerID = ReadUtils.n(dr.getInt(32)); // COALESCE(P.printer, -1)
				p.printerLabel = ReadUtils.n(dr.getInt(39)); // COALESCE(P.printerLabel, -1)
				// A NULL quantity reads as 0.0, unlike the printer and display fields, which read
				// NULL as -1.
				p.quantity = ReadUtils.d(dr.getDouble(62));
				p.displayKitchen = ReadUtils.n(dr.getInt(69)); // COALESCE(P.display_kitchen, -1)
				return p;
			}
		};
	}
}
