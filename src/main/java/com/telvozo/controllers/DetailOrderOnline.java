/*
 * The JavaFX controller that shows one online order: a heading, one list entry per JSON line, and
 * the order total. init must run before close, because close uses the stored stage.
 */
package com.telvozo.controllers;

import com.telvozo.beans.OrderOnLine;
import com.telvozo.pos.util.AppVarUtils;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller of popUp_detailOrder.fxml: the detail of one online order (its JSON "lines": name, quantity, unit price).
 */
public class DetailOrderOnline {

    @FXML
    Label lbl_order;
    @FXML
    ListView<String> list_lines;
    @FXML
    Label lbl_total;
    private Stage stage;

    public void init(Stage stage, OrderOnLine order) {
        this.stage = stage;
        lbl_order.setText("Commande " + order.getId() + " - " + order.getClientName() + " " + order.getClientTel());
        JSONArray lines = order.getJsonOrder().optJSONArray("lines");
        // Checking lines for null in the condition means an order without a "lines" array shows an
        // empty list.
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            double quantity = line.optDouble("quantity", 1);
            // A line without a quantity counts as 1, and one without a price counts as 0. For
            // example, quantity 2 at price 3.5 shows an amount of 7.0.
            list_lines.getItems().add(AppVarUtils.printMultiply(quantity) + " x " + line.optString("name") + "   "
                    + AppVarUtils.printPrice(quantity * line.optDouble("price", 0)));
        }
        // Shows the order's own total field, not the sum of the lines, so the two can differ.
        lbl_total.setText("Total : " + AppVarUtils.printPrice(order.getTotal()));
    }

    @FXML
    private void close() {
        stage.close();
    }
}
