/*
 * Contract of a view: its title, its Swing component, an activation that may throw, and a boolean
 * deactivation.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;

import javax.swing.JComponent;

public interface JPanelView {

    String getTitle();

    void activate() throws BasicException;

    boolean deactivate();

    JComponent getComponent();
}
