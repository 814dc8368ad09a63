package com.telvozo.controllers;

import com.telvozo.beans.OrderOnLine;

import javafx.stage.Stage;

/**
 * Controller of popUp_detailOrder.fxml: the detail of one online order.
 */
public class DetailOrderOnline {

    public void init(Stage stage, OrderOnLine order) {
        throw new UnsupportedOperationException("issue E");
    }
}
