/*
 * Accumulates one keyed row of money totals for an export: an exact BigDecimal grand total plus
 * Double sums per payment kind and per tax bucket. Every amount starts at zero, so callers can go
 * straight to the addTo methods, which add to the running value in place, while the setters
 * replace a value outright. toString lists every field in declaration order.
 */
package com.dravetix.export;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ModelRowItem {
    private String key;
    /**
     * Starts at zero with scale 0; BigDecimal.add keeps the larger scale, so adding 12.50 gives
     * 12.50 and later sums stay exact.
     */
    private BigDecimal total = new BigDecimal(BigInteger.ZERO);
    /**
     * The Double sums start at 0.00 rather than null so that the first addTo call has something to
     * add to; a null passed to a setter makes the matching addTo throw NullPointerException when
     * it unboxes.
     */
    private Double amount_espece =0.00;
    private Double amount_cheque =0.00;
    private Double amount_cb =0.00;
    private Double amount_ticket_resto =0.00;
    private Double amount_avoir =0.00;
    private Double amount_tax20 =0.00;
    private Double amount_tax10 =0.00;
    private Double amount_tax5_5 =0.00;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Double getAmount_espece() {
        return amount_espece;
    }

    public void setAmount_espece(Double amount_espece) {
        this.amount_espece = amount_espece;
    }

    public Double getAmount_cheque() {
        return amount_cheque;
    }

    public void setAmount_cheque(Double amount_cheque) {
        this.amount_cheque = amount_cheque;
    }

    public Double getAmount_cb() {
        return amount_cb;
    }

    public void setAmount_cb(Double amount_cb) {
        this.amount_cb = amount_cb;
    }

    public Double getAmount_ticket_resto() {
        return amount_ticket_resto;
    }

    public void setAmount_ticket_resto(Double amount_ticket_resto) {
        this.amount_ticket_resto = amount_ticket_resto;
    }

    public Double getAmount_avoir() {
        return amount_avoir;
    }

    public void setAmount_avoir(Double amount_avoir) {
        this.amount_avoir = amount_avoir;
    }

    public Double getAmount_tax20() {
        return amount_tax20;
    }

    public void setAmount_tax20(Double amount_tax20) {
        this.amount_tax20 = amount_tax20;
    }

    public Double getAmount_tax10() {
        return amount_tax10;
    }

    public void setAmount_tax10(Double amount_tax10) {
        this.amount_tax10 = amount_tax10;
    }

    public Double getAmount_tax5_5() {
        return amount_tax5_5;
    }

    public void setAmount_tax5_5(Double amount_tax5_5) {
        this.amount_tax5_5 = amount_tax5_5;
    }

    /**
     * Replaces total with a new BigDecimal, because BigDecimal is immutable; a null value throws
     * NullPointerException from add.
     */
    public void addToTotal(BigDecimal value){
        this.total=this.total.add(value);
    }
    /**
     * These adders unbox, add in binary floating point and rebox, so decimal amounts can drift
     * slightly: adding 0.1 and then 0.2 stores 0.30000000000000004.
     */
    public void addToCheque(Double value){
        this.amount_cheque+=value;
    }
    public void addToEspece(Double value){
        this.amount_espece+=value;
    }
    public void addToCb(Double value){
        this.amount_cb+=value;
    }
    public void addToTicketResto(Double value){
        this.amount_ticket_resto+=value;
    }
    public void addToAvoir(Double value){
        this.amount_avoir+=value;
    }
    public void addToTax20(Double value){
        this.amount_tax20+=value;
    }
    public void addToTax10(Double value){
        this.amount_tax10+=value;
    }
    public void addToTax5_5(Double value){
        this.amount_tax5_5+=value;
    }

    @Override
    public String toString() {
        // Prints the raw values with no currency formatting or rounding, so Double drift shows
        // here as it is stored.
        return "ModelRowItem{" +
                "key=" + key +
                ", total=" + total +
                ", amount_espece=" + amount_espece +
                ", amount_cheque=" + amount_cheque +
                ", amount_cb=" + amount_cb +
                ", amount_ticket_resto=" + amount_ticket_resto +
                ", amount_avoir=" + amount_avoir +
                ", amount_tax20=" + amount_tax20 +
                ", amount_tax10=" + amount_tax10 +
                ", amount_tax5_5=" + amount_tax5_5 +

                '}';
    }
}
