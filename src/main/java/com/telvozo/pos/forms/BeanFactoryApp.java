/*
 * A bean factory that receives the AppView through init, which can fail with BeanFactoryException.
 */
package com.telvozo.pos.forms;

public interface BeanFactoryApp extends BeanFactory {

    void init(AppView app) throws BeanFactoryException;
}
