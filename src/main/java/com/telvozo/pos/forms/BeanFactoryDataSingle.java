/*
 * Base for data classes that receive a Session through init and serve themselves as their own
 * bean.
 */
package com.telvozo.pos.forms;

import com.telvozo.data.loader.Session;

public abstract class BeanFactoryDataSingle implements BeanFactory {

    public abstract void init(Session s);

    @Override
    public Object getBean() {
        return this;
    }
}
