/*
 * Gives components the settings, beans looked up by name and the user view.
 */
package com.telvozo.pos.forms;

public interface AppView {

    AppProperties getProperties();

    Object getBean(String beanfactory) throws BeanFactoryException;

    AppUserView getAppUserView();
}
