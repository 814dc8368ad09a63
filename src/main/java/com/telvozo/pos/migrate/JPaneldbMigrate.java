package com.telvozo.pos.migrate;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppProperties;

import javax.swing.JPanel;

/**
 * Copies the database of the settings into another JDBC database.
 */
public class JPaneldbMigrate extends JPanel {

    private final AppProperties props;

    public JPaneldbMigrate(AppProperties props) {
        this.props = props;
    }

    public void activate() throws BasicException {
        throw new UnsupportedOperationException("issue H");
    }

    public boolean deactivate() {
        throw new UnsupportedOperationException("issue H");
    }
}
