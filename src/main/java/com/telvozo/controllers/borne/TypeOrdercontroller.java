/*
 * The kiosk order page. initialize builds one button per kiosk product; each click adds the
 * product to the controller's line list and refreshes the list and total. The customer must choose
 * eat-in or takeaway before pay accepts the order. pay records a ticket with the current lines and
 * a card payment, then replaces the scene with the card message page.
 */
package com.telvozo.controllers.borne;

import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.payment.PaymentInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.pos.util.NumericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;

/**
 * Kiosk page where the customer picks the order type and the products, then pays by card
 * (the card terminal is a device: the payment is taken as accepted).
 */
public class TypeOrdercontroller {

    @FXML
    Button btn_sur_place;
    @FXML
    Button btn_emporter;
    @FXML
    Button btn_pay;
    @FXML
    FlowPane pane_products;
    @FXML
    ListView<String> list_lines;
    @FXML
    Label lbl_total;
    @FXML
    Label lbl_message;
    private JRootApp m_App;
    private DataLogicSales dlSales;
    private String color_hex;
    private String type;
    /**
     * Holds at most one line per product. A repeated click raises that line's quantity instead of
     * adding a line.
     */
    private final List<TicketLineInfo> lines = new ArrayList<>();

    public void initialize(JRootApp app, Scene scene) throws Exception {
        m_App = app;
        dlSales = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        color_hex = ColorUtils.getColor(AppLocal.color_borne);
        // The pay button uses the kiosk color, and so does the chosen type button.
        btn_pay.setStyle("-fx-background-color: " + color_hex + ";");
        for (ProductInfoExt product : dlSales.getProductsBorne()) {
            Button button = new Button(product.getName() + "\n" + AppVarUtils.printPrice(product.getPriceSell()));
            button.getStyleClass().add("text-size-20");
            button.setMinSize(200, 120);
            // The tax is loaded once when the page is built and captured by the button's handler.
            TaxInfo tax = dlSales.getTax(product.getTaxcategoryid());
            button.setOnAction(e -> addProduct(product, tax));
            pane_products.getChildren().add(button);
        }
        refresh();
    }

    @FXML
    void surPlace() {
        setType("Sur Place", btn_sur_place, btn_emporter);
    }

    @FXML
    void emporter() {
        setType("A Emporter", btn_emporter, btn_sur_place);
    }

    /**
     * Clears the other button's style, so only one type is highlighted.
     */
    private void setType(String type, Button chosen, Button other) {
        this.type = type;
        chosen.setStyle("-fx-background-color: " + color_hex + "; -fx-text-fill: white;");
        other.setStyle("");
    }

    private void addProduct(ProductInfoExt product, TaxInfo tax) {
        // Searches the current lines for this product; when none is found, a new line is created
        // with the product's name, price and tax.
        TicketLineInfo line = lines.stream().filter(l -> l.getProductID() == product.getID()).findFirst().orElse(null);
        if (line == null) {
            line = new TicketLineInfo();
            line.setProductID(product.getID());
            line.setNameProduct(product.getName());
            line.setPrice(product.getPriceSell());
            line.setTaxInfo(tax);
            lines.add(line);
        }
        line.setMultiply(line.getMultiply() + 1);
        refresh();
    }

    private double total() {
        // Sums price × quantity over the lines and rounds the result. For example, 2 × 4.5 + 1 ×
        // 3.0 gives 12.0.
        return NumericUtils.round(lines.stream().mapToDouble(l -> l.getPrice() * l.getMultiply()).sum());
    }

    private void refresh() {
        // setAll replaces the whole list, so each refresh shows exactly the current lines.
        list_lines.getItems().setAll(lines.stream().map(l -> AppVarUtils.printMultiply(l.getMultiply()) + " x " + l.getNameProduct()
                + "  " + AppVarUtils.printPrice(l.getPrice() * l.getMultiply())).toList());
        lbl_total.setText("Total : " + AppVarUtils.printPrice(total()));
        // Each change clears the last message, including a pay error.
        lbl_message.setText("");
    }

    @FXML
    void cancel() {
        m_App.showBorne();
    }

    /** The card payment: the ticket of the kiosk gets the next order number and its card payment, is recorded, then the message page prints it. */
    @FXML
    void pay() {
        if (type == null || lines.isEmpty()) {
            // The type is checked first, so with no type and no lines the message asks for the
            // type.
            lbl_message.setText(type == null ? "Choisissez Sur Place ou A Emporter" : "Votre commande est vide");
            return;
        }
        try {
            TicketInfo ticket = new TicketInfo();
            ticket.setType(type);
            ticket.setLines(lines);
            ticket.setDate(new Date());
            ticket.setTotal(total());
            // The order number is fetched before the ticket is recorded, so the recorded ticket
            // carries it.
            ticket.setNumero_order(dlSales.getNextNumberOrder(AppLocal.token));
            // The card payment is built with the ticket total for both amounts.
            ticket.getPayments().add(new PaymentInfo("CB", ticket.getTotal(), ticket.getTotal()));
            dlSales.addTicketPaid(ticket, AppLocal.user.getId(), AppLocal.token);
            // The ticket is stored in AppLocal before the message page loads, so that page can
            // find and print it.
            AppLocal.ticketBorne = ticket;
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/messageCB_page.fxml"));
            Parent rootNode = loader.load();
            Scene scene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            scene.getStylesheets().add("/styles/styles.css");
            scene.getStylesheets().add("/styles/app.css");
            ((MessageCBController) loader.getController()).initialize(m_App);
            m_App.getFxPanel().setScene(scene);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            // On failure, the page stays as it was and shows the error message.
            lbl_message.setText(ex.getMessage());
        }
    }
}
