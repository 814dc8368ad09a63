package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.JRootApp;

import javafx.scene.Scene;

/**
 * Kiosk page where the customer picks the order type and the products, then pays.
 */
public class TypeOrdercontroller {

    public void initialize(JRootApp app, Scene scene) throws Exception {
        throw new UnsupportedOperationException("issue D");
    }
}
