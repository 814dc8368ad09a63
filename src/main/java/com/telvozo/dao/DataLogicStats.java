package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.models.RankCategory;
import com.telvozo.models.RankProduct;
import com.telvozo.models.RankProductDiver;
import com.telvozo.pos.forms.BeanFactoryDataSingle;
import com.telvozo.pos.ticket.HourInfo;
import com.telvozo.pos.ticket.PaymentLine;
import com.telvozo.pos.ticket.TaxeLine;

import java.util.Date;
import java.util.List;

/** Sales figures between two dates. */
public class DataLogicStats extends BeanFactoryDataSingle {

    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    public List<PaymentLine> loadPaymentBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public int getNbOrderBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public double getCACanceledByCaisseId(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public Double getNbProduitBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public Double getNbProduitDiversBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<TaxeLine> getTaxeByDateBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<TaxeLine> getTaxeDiversByDateBetween(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<HourInfo> loadSatisticByHour(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<RankProductDiver> getRankItemDivers(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<RankCategory> getRankCategories(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public List<RankProduct> getRankItems(Date start, Date end, int category) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public Double getTotalDiscountOrderOfType(Date start, Date end, String type) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }

    public Double getTotalDiscountOnTicketLines(Date start, Date end) throws BasicException {
        throw new UnsupportedOperationException("issue F");
    }
}
