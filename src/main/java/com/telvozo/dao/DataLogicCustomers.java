/*
 * Looks up addresses through DataLogicSales.find on the session that init stores, so init must run
 * first.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.customers.AddressInfo;
import com.telvozo.pos.forms.BeanFactoryDataSingle;

public class DataLogicCustomers extends BeanFactoryDataSingle {

    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }

    public AddressInfo getAddressID(int id) throws BasicException {
        // The reader ignores the row's columns, so a match gives an empty AddressInfo.
        return (AddressInfo) DataLogicSales.find(s, "SELECT ID FROM ADDRESS WHERE ID = ?", dr -> new AddressInfo(), id);
    }
}
