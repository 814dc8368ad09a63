/*
 * Supplies an object through getBean; BeanFactoryDataSingle returns itself.
 */
package com.telvozo.pos.forms;

public interface BeanFactory {

    Object getBean();
}
