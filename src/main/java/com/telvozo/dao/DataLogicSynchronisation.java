/*
 * Keeps the Session given to init and, through BeanFactoryDataSingle, serves itself as its own
 * bean.
 */
package com.telvozo.dao;

import com.telvozo.data.loader.Session;
import com.telvozo.pos.forms.BeanFactoryDataSingle;

public class DataLogicSynchronisation extends BeanFactoryDataSingle {

    protected Session s;

    @Override
    public void init(Session s) {
        this.s = s;
    }
}
