/*
 * Shows the orders of one service day in a pop-up table and lets the user reprint, cancel or
 * duplicate the selected order. init must run first: it reads feature flags from the app
 * properties, fetches the data-logic beans, lays out the footer and the table, computes the time
 * window with setTime and fills the table with loadOrder. Selecting a row sets currentOrder and
 * loads its header, credit note, address, customer and lines, and the action methods then work on
 * that shared state. Print actions fill shared printer and line lists, then hand them to
 * PrinterHelper on a new single-thread executor, so printing runs off the calling thread. The
 * caller reads the outcome through getResult once the stage has closed.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.beans.Duplicata;
import com.telvozo.beans.TicketAvoir;
import com.telvozo.controllers.displayKitchen.AddOrderInterface;
import com.telvozo.dao.DataLogicCustomers;
import com.telvozo.dao.DataLogicOrder;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.admin.DataLogicAdmin;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketInfoViewRappel;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.swing.JFrame;

public class popUpPrint {

    @FXML
    Button btn_avoir;
    @FXML
    Button btn_next_date;
    
    @FXML
    Button btn_previous_date;
    
    @FXML
    Label jdate;
    
    @FXML
    TableView tableView;
    
    @FXML
    TableColumn num_order;
    
    @FXML
    TableColumn date_order;
    
    @FXML
    TableColumn hour_order;
    
    @FXML
    TableColumn type_order;
    
    @FXML
    TableColumn etat_order;
    
    @FXML
    TableColumn total_order;
    
    @FXML
    TableColumn serveur_order;
    
    @FXML
    Button btn_kitchen;
    
    @FXML
    Button btn_dk;
 
    @FXML
    Button btn_label;
    
    @FXML
    Button btn_caisse;
    
    @FXML
    Button btn_cancel;
    
    @FXML
    Button btn_duplicate;
    
    @FXML
    GridPane footer_print_pane;
    
    @FXML
    GridPane footer_btns;
    
    @FXML
    GridPane footer_cancel;
    
    @FXML
    GridPane pane_main;
    
    @FXML
    FlowPane pane_raison;
    
    @FXML
    TextArea raison;
    
    /**
     * Credit note of the selected ticket. It is loaded on selection and reloaded by printCaisse
     * and cancelOrder, and printAvoir prints only while it is non-null.
     */
    private TicketAvoir avoir;
    /**
     * Width in hours of the rolling window that replaces the day window when the limit property is
     * on. It is parsed from rappelTicket.limited.count.
     */
    private int numberHours = 0;
    /**
     * When true, loadOrder ignores the day chosen with the arrows and shows the last numberHours
     * hours, but only for users whose role is "2".
     */
    private boolean isLimitedByHours = false;
    /**
     * Static formatters used by loadOrder to split each order's date into the date and hour
     * columns.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    @FXML TableColumn table_order;
    @FXML TableColumn bipper_order;
    private Stage stage;
    private AppView app;
    /**
     * The day currently shown. setTime adds hours to it to get dateStart and dateEnd, and next and
     * previous move it by one day.
     */
    private Date date;
    protected DataLogicSales dlSales;
    private DataLogicCustomers dlCustomers;
    private DataLogicOrder dlOrders;
    /**
     * Lower bound of the query window, written by setTime and overwritten by loadOrder in limited
     * mode.
     */
    private Date dateStart;
    /**
     * Upper bound of the query window, written by setTime and overwritten by loadOrder in limited
     * mode.
     */
    private Date dateEnd;
    /**
     * Kitchen printers needed by the selected order, with no two sharing an id.
     * prepareTicketCuisine rebuilds the list and the kitchen print and cancel tasks read it.
     */
    private List<PrinterInfo> printers;
    /**
     * Lines to print in the kitchen. prepareTicketCuisine fills it, and sortLines may replace its
     * content with the dine-in-now subset.
     */
    List<TicketLineInfo> productToSend;
    /**
     * Take-away lines served now, filled only by sortLines.
     */
    private List<TicketLineInfo> productEMP;
    /**
     * Dine-in lines marked "later", filled only by sortLines.
     */
    private List<TicketLineInfo> productSpLater;
    /**
     * Take-away lines marked "later", filled only by sortLines.
     */
    private List<TicketLineInfo> productEmpLater;
    private List<TicketInfo> orders;
    /**
     * Links each table row item to the order it was built from, so the selection listener can get
     * back the full TicketInfo. loadOrder clears and refills it together with the table items.
     */
    private final Map<TicketInfoViewRappel, TicketInfo> rowOrders = new HashMap<>();
    /**
     * The selected order. It is null before any selection and after each loadOrder, and most
     * actions do nothing or show a prompt while it is null.
     */
    private TicketInfo currentOrder;
    /**
     * Header of the ticket to print. It comes from the store for paid tickets and is built from
     * the company data for unpaid orders.
     */
    private EnteteInfo entetTicket;
    protected DataLogicAdmin dlUsers;
    /**
     * True while the cancellation reason pane is shown below the table.
     */
    private boolean editRaison;
    /**
     * Outcome for the caller: slot 0 is the ticket chosen for duplication, slot 1 becomes true
     * when duplicate closes the stage, and slot 2 becomes true once a paid order has been
     * cancelled.
     */
    private Object[] result;
    /**
     * Print flags read from the properties in init and passed unchanged to the kitchen print
     * calls.
     */
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayNumOrder;
    private boolean displayNameServeur;
    private boolean displayQuantity;
    /**
     * 70% of the screen width, used as the base for all column and button widths. On a
     * 1920-pixel-wide screen it is 1344, so a column at 0.15 gets about 201.6 pixels.
     */
    private static double widthPane = AppVarUtils.getScreenDimension().getWidth()*0.7; 
     /**
      * Label printers needed by the ticket, with no two sharing an id, rebuilt by prepareLabel.
      */
     protected List<PrinterInfo> printersLabel = new ArrayList<>();
    
    /**
     * Sets up the controller. It must be called before the stage is shown, because JavaFX allows
     * initStyle only on a stage that has never been shown.
     */
    public void init(Stage stage, AppView app) throws BasicException{
        // Resets the outcome to no ticket, not duplicated and not cancelled, so each time the
        // pop-up opens the caller starts from a clean state.
        result = new Object[]{null,false,false};
        this.stage = stage;
        this.stage.initStyle(StageStyle.UNDECORATED);
        this.app = app;
        printFond = false;
        isSeparate = false;
        displayQuantity = false;
        
        // The order number is shown unless the property is exactly "no", so a missing property
        // keeps it on.
        if(this.app.getProperties().getProperty("display.numberOrder") != null && "no".equals(this.app.getProperties().getProperty("display.numberOrder"))){
            displayNumOrder = false;
        }else {
            displayNumOrder = true;
        }
        
        // The server name is shown only when the property is exactly "yes".
        if(this.app.getProperties().getProperty("display.nameServeur") != null && "yes".equals(this.app.getProperties().getProperty("display.nameServeur"))){
            displayNameServeur = true;
        }else {
            displayNameServeur = false;
        }
        
        if(this.app.getProperties().getProperty("print.fondNoir") != null && "yes".equals(this.app.getProperties().getProperty("print.fondNoir"))){
            printFond = true;
        }
        if(this.app.getProperties().getProperty("separate.option") != null && "yes".equals(this.app.getProperties().getProperty("separate.option"))){
            isSeparate = true;
        }
        // Quantities are shown unless deactive.quantity is "yes", so this flag works the other way
        // round from the property name.
        if(this.app.getProperties().getProperty("deactive.quantity") != null && "yes".equals(this.app.getProperties().getProperty("deactive.quantity"))){
            displayQuantity = false;
        }else {
            displayQuantity = true;
        }
        // Limited mode needs both the flag and a count. A count that is not an integer makes the
        // Integer constructor throw NumberFormatException out of init.
        if(this.app.getProperties().getProperty("rappelTicket.limited") != null && "yes".equals(this.app.getProperties().getProperty("rappelTicket.limited")) && this.app.getProperties().getProperty("rappelTicket.limited.count") != null){
            isLimitedByHours = true;
            numberHours = new Integer(this.app.getProperties().getProperty("rappelTicket.limited.count"));
        }else{
            isLimitedByHours = false;
        }
        editRaison = false;
        // The data-logic objects are fetched from the application by fully qualified class name
        // and cast to their types.
        dlSales = (DataLogicSales) this.app.getBean("com.telvozo.dao.DataLogicSales");
        dlOrders = (DataLogicOrder) this.app.getBean("com.telvozo.dao.DataLogicOrder");
        dlCustomers = (DataLogicCustomers) this.app.getBean("com.telvozo.dao.DataLogicCustomers");
        dlUsers = (DataLogicAdmin) this.app.getBean("com.telvozo.pos.admin.DataLogicAdmin");
        Image imageNext = new Image(getClass().getResourceAsStream("/com/telvozo/images/1rightarrow.png"));
        btn_next_date.setGraphic(new ImageView(imageNext));
        Image imagebPrevious = new Image(getClass().getResourceAsStream("/com/telvozo/images/1leftarrow.png"));
        btn_previous_date.setGraphic(new ImageView(imagebPrevious));
        // The view opens on the current service day, and nothing later may be shown, so the
        // forward arrow starts hidden.
        btn_next_date.setVisible(false);
        printers = new ArrayList<>();
        productToSend = new ArrayList<>();
        productEMP = new ArrayList<>();
        productSpLater = new ArrayList<>();
        productEmpLater = new ArrayList<>();
        jdate.setText("Aujourd'hui");
        // The footer buttons are placed according to the user's permission before switchToBtns
        // puts that footer grid in place.
        loadPaneFooter();
        switchToBtns();
        // The main pane holds only the table at full height until the reason pane is opened.
        pane_main.getChildren().clear();
        tableView.setPrefHeight(400.0);
        pane_main.add(tableView,0,0);
        currentOrder = null;
        entetTicket = null;
        // On each selection change, looks up the order behind the row and loads everything the
        // print and cancel actions need. Any failure is only logged, so currentOrder can stay set
        // with part of its data missing.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener(){

            @Override
            public void changed(ObservableValue ov, Object oldValue, Object newValue) {
                // A cleared selection reports index -1 and leaves currentOrder as it was.
                if(tableView.getSelectionModel().getSelectedIndex() != -1){
                    int row = tableView.getSelectionModel().getSelectedIndex();
                    if(row != -1){
                        currentOrder = rowOrders.get(tableView.getSelectionModel().getSelectedItem());
                        // A new selection closes any open reason pane and brings back the normal
                        // buttons, so a cancellation cannot be confirmed against a different
                        // order.
                        hideRaison();
                        switchToBtns();
                        try {
                            entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                            avoir = dlOrders.findTicketAvoirByTicket(currentOrder.getId());
                            currentOrder.setAddressInfo(dlCustomers.getAddressID(currentOrder.getAddress()));
                            currentOrder.setCustomer(dlSales.loadCustomerExt(currentOrder.getCustomerId()));
                            // Stored lines and external lines are merged into one list, so
                            // printing and cancelling see every line of the order.
                            List<TicketLineInfo> lines = dlSales.loadLines(currentOrder.getId());
                            List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(currentOrder.getId());
                            lines.addAll(linesExterne);
                            currentOrder.setLines(lines);
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(),ex);
                        }
                    }
                }
            }
        
        });
        // Captures the current clock time, used below to decide whether the night part of the
        // previous service is still running.
        Calendar calToday = Calendar.getInstance();
        date = DateUtils.getToday();
        num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
        bipper_order.setCellValueFactory(new PropertyValueFactory<>("bipperOrder"));
        date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
        hour_order.setCellValueFactory(new PropertyValueFactory<>("hourOrder"));
        type_order.setCellValueFactory(new PropertyValueFactory<>("typeOrder"));
        etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
        total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        serveur_order.setCellValueFactory(new PropertyValueFactory<>("serveurOrder"));
        
        // Under the venteDetail licence the table, type and bipper columns are dropped and the
        // rest are widened. Both layouts fill 0.95 of widthPane: 5 × 0.15 + 0.2 here, and 0.1 +
        // 0.08 + 0.08 + 0.15 + 0.10 + 0.1 + 0.1 + 0.1 + 0.14 in the other branch.
        if("venteDetail".equals(AppLocal.licence)){
            tableView.getColumns().remove(table_order);
            tableView.getColumns().remove(type_order);
            tableView.getColumns().remove(bipper_order);
            num_order.setPrefWidth(widthPane*0.15);
            date_order.setPrefWidth(widthPane*0.15);
            hour_order.setPrefWidth(widthPane*0.15);
           
            etat_order.setPrefWidth(widthPane*0.15);
            total_order.setPrefWidth(widthPane*0.2);
            serveur_order.setPrefWidth(widthPane*0.15);
        }else{
            num_order.setPrefWidth(widthPane*0.1);
            table_order.setPrefWidth(widthPane*0.08);
            bipper_order.setPrefWidth(widthPane*0.08);
            date_order.setPrefWidth(widthPane*0.15);
            hour_order.setPrefWidth(widthPane*0.10);
            type_order.setPrefWidth(widthPane*0.1);
            etat_order.setPrefWidth(widthPane*0.1);
            total_order.setPrefWidth(widthPane*0.1);
            serveur_order.setPrefWidth(widthPane*0.14);
        }
      
        // Before the end hour of the service, the current service day is still the previous one
        if(calToday.getTime().getHours()>=0 && calToday.getTime().getHours()<= (AppLocal.dateEnd)){
            // Example: with AppLocal.dateEnd at 3, opening at 01:30 on the 10th moves date to the
            // 9th, so the window covers the service that began on the 9th.
            calToday.setTime(date);
            calToday.add(Calendar.DAY_OF_YEAR, -1); 
            date = calToday.getTime();
        }
        // The window must be computed before loadOrder, which queries with dateStart and dateEnd.
        setTime(date);
        try {
            loadOrder();
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(),ex);
        } 
    }
    
    /**
     * Moves the shown day forward by one and reloads. The label shows the formatted date, or
     * "Aujourd'hui" when it matches the current service day, or "Hier" for the day before it.
     */
    public void next(){
        Calendar cal = Calendar.getInstance();
        // today and yesterday are shifted back one day during the early-hours window, the same way
        // init shifts date, so "today" means the service day still running.
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH , 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DAY_OF_MONTH , -1);
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if(today.getTime().getHours()>=0 && today.getTime().getHours()<= (AppLocal.dateEnd)){
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Days are compared by year, month and day of month only, so the time of day in date does
        // not matter.
        if((today.getTime().getYear() == cal.getTime().getYear()) && (today.getTime().getMonth() == cal.getTime().getMonth()) && (today.getTime().getDate() == cal.getTime().getDate())){
            // Reaching the current service day hides the forward arrow again, which stops the user
            // going past it.
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        }else{
            btn_next_date.setVisible(true);
        }
        if((yesterday.getTime().getYear() == cal.getTime().getYear()) && (yesterday.getTime().getMonth() == cal.getTime().getMonth()) && (yesterday.getTime().getDate() == cal.getTime().getDate())){
            jdate.setText("Hier");
        }
        // The new day is stored before setTime and loadOrder, which both read it.
        date = cal.getTime();
        setTime(date);
        try {
            loadOrder();
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(),ex);
        } 
    }
    
    /**
     * Moves the shown day back by one, with the same labels and arrow logic as next. Any day
     * before the current service day shows the forward arrow.
     */
    public void previous(){
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH , -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(DateUtils.getToday());
        yesterday.add(Calendar.DAY_OF_MONTH , -1);
        if(today.getTime().getHours()>=0 && today.getTime().getHours()<= (AppLocal.dateEnd)){
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            today.add(Calendar.DAY_OF_YEAR, -1);
        }
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if((today.getTime().getYear() == cal.getTime().getYear()) && (today.getTime().getMonth() == cal.getTime().getMonth()) && (today.getTime().getDate() == cal.getTime().getDate())){
             btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        }else{
            btn_next_date.setVisible(true);
        }
        if((yesterday.getTime().getYear() == cal.getTime().getYear()) && (yesterday.getTime().getMonth() == cal.getTime().getMonth()) && (yesterday.getTime().getDate() == cal.getTime().getDate())){
            jdate.setText("Hier");
        }
        date = cal.getTime();
        setTime(date);
        try {
            loadOrder();
        } catch (Exception ex) {
            // A load failure is only logged, and the table keeps the rows it had before.
            LogToFile.log("sever", null,ex);
        } 
    }
    
    /**
     * Rebuilds the kitchen print lists for currentOrder. Lines flagged diver are skipped. Next
     * lines become separator markers. A menu line is kept when the menu product or any of its
     * products has a printer, and a plain line is kept when its product has one. A printer id of
     * -1 means the product has no printer.
     */
    public void prepareTicketCuisine(){
        // All five lists are shared fields, so they are cleared first to drop anything left from
        // an earlier order.
        printers.clear();
        productToSend.clear();
        productEMP.clear();
        productEmpLater.clear();
        productSpLater.clear();
        for(TicketLineInfo line : currentOrder.getLines()){
            if(!line.isDiver()){
                if(!line.isNext()){
                    if(line.isMenu()){
                        boolean sendProduct = false;
                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if(productTmp.getPrinterID() != -1){
                                sendProduct = true;
                                // The line takes the printer of its menu product, which the
                                // kitchen print can use to route it.
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                // Linear scan on printer id, so each printer is added once even
                                // when many lines use it.
                                int found = -1;
                                for(PrinterInfo printer : printers){
                                    if(printer.getId() == printerTmp.getId()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    printers.add(printerTmp);
                                }
                            } 
                            // Products inside the menu only add their printers. The menu line
                            // itself is added once, after the loop, if any printer was found.
                            for(ProductTicket product : line.getListProducts()){
                                if(product.getPrinterID() != -1){
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    int found = -1;
                                    for(PrinterInfo printer : printers){
                                        if(printer.getId() == printerTmp.getId()){
                                            found = 1;
                                        }
                                    }
                                    if(found == -1){
                                        printers.add(printerTmp);
                                    }
                                }
                            }
                            if(sendProduct){
                                productToSend.add(line);
                            }
                        } catch (Exception ex) {
                              LogToFile.log("sever", ex.getMessage(),ex);
                        }
                    }else{
                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if(productTmp.getPrinterID() != -1){
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for(PrinterInfo printer : printers){
                                    if(printer.getId() == printerTmp.getId()){
                                        found = 1;
                                    }
                                }
                                if(found == -1){
                                    printers.add(printerTmp);
                                }
                            } 
                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(),ex);
                        }
                    }
                }else{
                    // A next line is replaced by a blank line that keeps only the next flag. It
                    // sits among the kitchen lines in the same place as in the order.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }
    
    /**
     * Computes the query window from date. dateStart is date plus AppLocal.dateStart hours.
     * dateEnd is date plus AppLocal.dateEnd hours, plus 24 more when the service crosses midnight.
     * Example: with start 10 and end 3, the window runs from 10 hours to 27 hours after date,
     * which is 03:00 the next day. With 8 and 22 it stays within the same day.
     */
    public void setTime(Date date){
        Calendar calStart = Calendar.getInstance();
        calStart.setTime(date);
        calStart.add(Calendar.HOUR_OF_DAY, AppLocal.dateStart);
        calStart.getTime();
        dateStart = calStart.getTime();

        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(date);
        
        // A service ending after midnight closes on the following day
        if (AppLocal.dateStart >= AppLocal.dateEnd) {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd + 24);
        } else {
            calEnd.add(Calendar.HOUR_OF_DAY, AppLocal.dateEnd);
        }
        
        calEnd.getTime();
        dateEnd = calEnd.getTime();
    }
    
    /**
     * Fills the table for the current window. Users whose role is "2" see only their own tickets,
     * and all other users see every ticket returned by loadTicketToPrint.
     */
    private void loadOrder() throws BasicException{
        // The table is being rebuilt and its rows replaced, so the old selection no longer points
        // at a row.
        currentOrder = null;
        if("2".equals(app.getAppUserView().getUser().getRole())){
            // Limited mode replaces the day window with the hours up to now. Example: with
            // numberHours 6 at 14:00 it covers 08:00 to 14:00. The arrows are disabled because the
            // chosen day no longer affects the query.
            if(isLimitedByHours){
                Calendar cal = Calendar.getInstance();
                dateEnd = new Date();
                cal.setTime(dateEnd);
                cal.add(Calendar.HOUR, -numberHours);
                dateStart = cal.getTime();
                btn_previous_date.setDisable(true);
                btn_next_date.setDisable(true);
            }
            orders = dlSales.loadAllTicketByuser(dateStart,dateEnd,app.getAppUserView().getUser().getId());
        }else{
            orders = dlSales.loadTicketToPrint(dateStart,dateEnd); 
        }
        List<TicketInfoViewRappel> items = new ArrayList();
        // The map is cleared together with the item list, so only current rows resolve to orders.
        rowOrders.clear();
        for(TicketInfo order : orders){
            String table = "";
           
            // Null entries in the query result are skipped.
            if(order != null){
                // An idTable of -1 means the order has no table, and the table column stays empty.
                if( order.getIdTable() != -1){
                   
                     table = String.valueOf(order.getTable().getNumber());
                }
                String status = getStatus(order.getStatus());
                // The customer record's name is used when it is loaded, and otherwise the name
                // stored on the order.
                String nameCustomer = order.getCustomer() != null ? order.getCustomer().getName() : order.getName_customer();
                TicketInfoViewRappel item = new TicketInfoViewRappel(order.getNumero_order(),nameCustomer,table,order.getBipper(),dateFormatter.format(order.getDate()),timeFormatter.format(order.getDate()),order.getType(),status,order.printTotalOrder(),order.getUser().getName(),order.getSource_order());
                items.add(item);
                rowOrders.put(item, order);
            }
        }
        ObservableList<TicketInfoViewRappel> data = FXCollections.observableArrayList(items);
        tableView.setItems(data);
    }
    
    /**
     * Prints the kitchen tickets of the selected order again. Cancelled and refunded orders are
     * ignored, with a case-insensitive status check.
     */
    public void printKitchen(){
        if(currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")){
            // The line and printer lists are built on the calling thread. The print task then
            // reads them through the shared fields.
            prepareTicketCuisine();
            
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Decreaser decreaser = new Decreaser(dlSales,currentOrder.getId(),"Ticket cuisine",null,currentOrder.getNumero_order());
                   
                    // The lines are split into dine-in, take-away and later groups before the
                    // lists are passed to PrinterHelper.
                    sortLines(currentOrder);
                    PrinterHelper printer = new PrinterHelper();
                    printer.printKitchenTickets(currentOrder,currentOrder.getType(), printers, productToSend, productSpLater, productEMP, productEmpLater,displayQuantity,printFond, isSeparate, displayNumOrder,displayNameServeur, null,decreaser);
                }
            });
            // shutdown lets the one submitted task finish, then lets the executor's thread end.
            executor.shutdown();
        }
    }
    
    /**
     * Prints the receipt of the selected order. A cancelled paid order prints its refund ticket
     * instead. Any other order with lines prints its own receipt or duplicate. With no order, or
     * no lines, the user is asked to select one.
     */
    public void printCaisse(){
         System.out.println("printCaisseprintCaisseprintCaisse_+_+_+_+_+_+");
        if(currentOrder != null && (currentOrder.getStatus().equalsIgnoreCase("cancel")&& currentOrder.isPaid())){
            try {
                new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "La commande que vous avez sélectionné est annulé .", 1500, NPosition.BOTTOM_RIGHT);
                // The refund ticket is found through its origin id and gets the same header,
                // credit note, address, customer and lines as a selected order.
                final TicketInfo ticketRefund = dlSales.getTicketByOrigin(currentOrder.getId());
                entetTicket = dlSales.getEnteteByTicket(ticketRefund.getId());
                avoir = dlOrders.findTicketAvoirByTicket(ticketRefund.getId());
                ticketRefund.setAddressInfo(dlCustomers.getAddressID(ticketRefund.getAddress()));
                ticketRefund.setCustomer(dlSales.loadCustomerExt(ticketRefund.getCustomerId()));
                List<TicketLineInfo> lines = dlSales.loadLines(ticketRefund.getId());
                List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ticketRefund.getId());
                lines.addAll(linesExterne);
                ticketRefund.setLines(lines);
                
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A header with no earlier print gives a first print. After that, a duplicate
                    // is recorded, numbered with the count from getNumberPrintDuplicata.
                    if(entetTicket.getNbPrint() == 0){
                        Decreaser decreaser = new Decreaser(dlSales,ticketRefund.getId(),"TICKET",null,ticketRefund.getNumero_order());
                        PrinterHelper printer = new PrinterHelper();
                        printer.printRappelTickets(ticketRefund.getNumero_order(),ticketRefund,entetTicket,0, decreaser);
                    }else{
                        try {
                            // The document number is parsed as an integer. If parsing or the count
                            // lookup fails, the error is logged and nothing is printed.
                            Duplicata d = new Duplicata(ticketRefund.getTicketId(),ticketRefund.getId(),"Ticket",app.getAppUserView().getUser().getId(),new Integer(entetTicket.getNumDoc()));
                            long impressionNumber = dlSales.getNumberPrintDuplicata(ticketRefund.getId(),"Ticket");
                            d.setImpression_Number(impressionNumber);
                            Decreaser decreaser = new Decreaser(dlSales,ticketRefund.getId(),"DUPLICATA",d,ticketRefund.getNumero_order());
                            PrinterHelper printer = new PrinterHelper();
                            printer.printRappelTickets(ticketRefund.getNumero_order(),ticketRefund,entetTicket, impressionNumber, decreaser);
                        } catch (Exception ex) {
                            LogToFile.log("sever", null,ex);
                        }
                    }
                }
            });
            executor.shutdown();
        } catch (BasicException ex) {
                Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else if(currentOrder != null && currentOrder.getLinesCount() > 0){
            final PrinterHelper printer = new PrinterHelper();
            try {
                // Payments are reloaded from the store, so isPaid reflects what has actually been
                // cashed rather than what was loaded when the row was selected.
                currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
                if( currentOrder.isPaid()){
                    entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                }else{
                   // An unpaid order has no stored header, so one is built from the company data
                   // with document type "Commande" and status "pending".
                   MarqueNFC marqueNF = dlSales.getMarqueNF();
                   entetTicket  = new EnteteInfo("","0","4.1.76",0,marqueNF.getCompany(),marqueNF.getAdresse1(),marqueNF.getZipCode(),marqueNF.getCity(),marqueNF.getCountry(),marqueNF.getSiret(),marqueNF.getCodeNAF(),marqueNF.getIntraTVA(),currentOrder.getDate(),"Commande",currentOrder.getLinesCount(),currentOrder.getId(),AppLocal.header,AppLocal.footer,"pending","");
                }
                
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("+++++++++++++++++++++ entetTicket.getNbPrint() : " +entetTicket.getNbPrint());
                        // A first print is labelled "TICKET" for a paid order and "Commande" for
                        // an unpaid one.
                        if(entetTicket.getNbPrint() == 0){
                            Decreaser decreaser;
                            if (currentOrder.isPaid()){
                                  decreaser = new Decreaser(dlSales,currentOrder.getId(),"TICKET",null,currentOrder.getNumero_order());
                            }
                            else{
                               decreaser = new Decreaser(dlSales,currentOrder.getId(),"Commande",null,currentOrder.getNumero_order());
                            }
                            printer.printRappelTickets(currentOrder.getNumero_order(),currentOrder,entetTicket,0, decreaser);
                        }else{
                            // When the header has been printed before, only a paid order is
                            // printed again, as a numbered duplicate.
                            if (currentOrder.isPaid()){
                            try {
                            Duplicata d = new Duplicata(currentOrder.getTicketId(),currentOrder.getId(),"Ticket",app.getAppUserView().getUser().getId(),new Integer(entetTicket.getNumDoc()));
                            long impressionNumber = dlSales.getNumberPrintDuplicata(currentOrder.getId(),"Ticket");
                            d.setImpression_Number(impressionNumber);
                            Decreaser decreaser = new Decreaser(dlSales,currentOrder.getId(),"DUPLICATA",d,currentOrder.getNumero_order());
                            printer.printRappelTickets(currentOrder.getNumero_order(),currentOrder,entetTicket, impressionNumber, decreaser);
                        } catch (Exception ex) {
                            LogToFile.log("sever", null,ex);
                        }}}
                    }
                });
                executor.shutdown();
            } catch (Exception ex) {
                LogToFile.log("sever", null,ex);
            }
        }else{
            // Reached when no order is selected or the selected order has no lines.
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à imprimer.", 1500, NPosition.BOTTOM_RIGHT);
        } 
    }
    
    /**
     * Opens the reason pane under the table for the selected order. Orders where some lines are
     * paid but the whole order is not paid are refused.
     */
    public void showRaison(){
        if(currentOrder != null){
            boolean paid = false;
            for( TicketLineInfo line: currentOrder.getLines()){
                // Any line with a non-zero paid unit count counts as a payment on the order.
                if(line.getUnits_paid()!=0){
                    paid = true;
                    break;
                }
            }
            if(paid && !currentOrder.isPaid()){
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Vous ne pouvez pas annuler une commande partiellement encaissé", 1500, NPosition.BOTTOM_RIGHT);
                return;
            }
            pane_main.getChildren().clear();
            // The table shrinks from 400 to 300 so that, with the 100-high reason pane, the total
            // height stays 400.
            tableView.setPrefHeight(300.0);
            pane_raison.setPrefHeight(100.0);
            pane_main.add(tableView,0,0);
            pane_main.add(pane_raison,0,1);
            // The footer switches to the confirm and back buttons, and editRaison records that the
            // pane is open.
            switchToCancel();
            editRaison = true;
        }
    }
    
    /**
     * Cancels the selected order with the typed reason, then prints the cancellation and reloads
     * the table. An empty reason only shows a warning.
     */
    public void cancelOrder(){
        
        if(raison.getText().isEmpty()){
            new NotifyWindow(new JFrame(), NotifyType.WARNING_NOTIFICATION, "Merci de saisir la raison d'annulation de la commande !", 1500, NPosition.BOTTOM_RIGHT);
        }else{
            if(currentOrder != null){
                try {
                    // Payments are reloaded so the paid check uses the stored state.
                    currentOrder.setPayments(dlSales.findPaymetsByIdTicket(currentOrder.getId()));
                    if(currentOrder.isPaid()){
                        // A paid order is cancelled through cancelOrder, which returns a ticket.
                        // That ticket is loaded in full and printed, and result slot 2 tells the
                        // caller a paid order was cancelled.
                        final TicketInfo ti = dlSales.cancelOrder(currentOrder,raison.getText(),app.getAppUserView().getUser().getId()) ;
                        entetTicket = dlSales.getEnteteByTicket(ti.getId());
                        avoir = dlOrders.findTicketAvoirByTicket(ti.getId());
                        ti.setAddressInfo(dlCustomers.getAddressID(ti.getAddress()));
                        ti.setCustomer(dlSales.loadCustomerExt(ti.getCustomerId()));
                        List<TicketLineInfo> lines = dlSales.loadLines(ti.getId());
                        List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(ti.getId());
                        lines.addAll(linesExterne);
                        ti.setLines(lines);
                        // The header of ti has just been loaded into entetTicket, and
                        // printCanceledOrder prints with that value.
                        printCanceledOrder(ti); // Impression Ticket Facture Annulé
                        result[2] = true;
                        
                    }else{
                        // An unpaid order is cancelled with cancelOrderPending, and no receipt is
                        // printed.
                        dlSales.cancelOrderPending(currentOrder, raison.getText(),app.getAppUserView().getUser().getId());
                    }
                    // The kitchen lists are rebuilt from the cancelled order so the kitchen
                    // receives a cancellation for the same lines.
                    prepareTicketCuisine();
                    // The print task runs later, while loadOrder below sets currentOrder to null,
                    // so the task works on this copy.
                    final TicketInfo ticketToSend = (TicketInfo)currentOrder.clone();
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Decreaser decreaser = new Decreaser(dlSales,ticketToSend.getId(),"Ticket cuisine",null,ticketToSend.getNumero_order());
                            PrinterHelper printer = new PrinterHelper();
                            printer.printKitchenTicketCanceld(ticketToSend,printers,productToSend,displayNumOrder, displayNameServeur, decreaser);
                        }
                    });
                    executor.shutdown();
                    new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Commande annulé.", 1500, NPosition.BOTTOM_RIGHT);
                    // The table is reloaded to show the new status. Then the pane and buttons are
                    // reset. If an exception occurs earlier, these steps are skipped and the
                    // reason pane stays open.
                    loadOrder();
                    hideRaison();
                    switchToBtns();
                } catch (Exception ex) {
                    LogToFile.log("sever", null,ex);
                }
            }
        }
    }
    
    /**
     * Checks whether the selected order may be cancelled before the reason pane is shown. Orders
     * in a closed period, cancelled or refunded orders, and orders with a negative total are
     * refused with a message. A total of 0 is allowed.
     */
    public void cancel(){
        if(currentOrder != null){
            if(currentOrder.getClosed())
            { 
                new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible d'annuler ce Ticket,il appartient à une periode cloturé .", 2500, NPosition.BOTTOM_RIGHT);
            }else{
                 if(!currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund") && currentOrder.getTotal()>=0){
                     showRaison();
                }else{
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "Impossible d'annuler cette commande .",  2500, NPosition.BOTTOM_RIGHT);
                }
            }
        }
    }
    
    /**
     * Clears the typed reason and gives the whole main pane back to the table at its full 400
     * height.
     */
    public void hideRaison(){
        raison.setText("");
        pane_main.getChildren().clear();
        tableView.setPrefHeight(400.0);
        pane_main.add(tableView,0,0);
        editRaison = false;
    }
    
    /**
     * Chooses the ticket to duplicate and closes the stage so the caller can take it from
     * getResult. A refund is replaced by the original ticket it came from, loaded with address,
     * customer and all lines.
     */
    public void duplicate(){
        
        if(currentOrder != null){
            if(!currentOrder.getStatus().equalsIgnoreCase("Refund")){
                result[0] = currentOrder;
                result[1] = true;
                stage.close();
            }else{
                try {
                    // The original ticket is found through the id string kept on the refund.
                    final TicketInfo canceldTicket =  dlSales.getTicketById(currentOrder.getOrigineCanceledTicketString());
                    canceldTicket.setAddressInfo(dlCustomers.getAddressID(canceldTicket.getAddress()));
                    canceldTicket.setCustomer(dlSales.loadCustomerExt(canceldTicket.getCustomerId()));
                    List<TicketLineInfo> lines = dlSales.loadLines(canceldTicket.getId());
                    List<TicketLineInfo> linesExterne = dlSales.getTicketLineExterne(canceldTicket.getId());
                    lines.addAll(linesExterne);
                    canceldTicket.setLines(lines);
                    result[0] = canceldTicket;
                    result[1] = true;
                    stage.close();
                } catch (BasicException ex) {
                    Logger.getLogger(popUpPrint.class.getName()).log(Level.SEVERE, null, ex);
                }
                
            }
        }else{
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à dupliquer .",  1500, NPosition.BOTTOM_RIGHT);
        }
    }
    
    /**
     * Returns the result array itself, not a copy, so it reflects every write made by duplicate
     * and cancelOrder.
     */
    public Object[] getResult(){
        return result;
    }
    
    /**
     * The footer holds one child at a time, either the action buttons or the cancel-confirm
     * buttons.
     */
    public void switchToBtns(){
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_btns,0,0);
    }
    
    public void switchToCancel(){
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_cancel,0,0);
    }
    
    /**
     * Turns a stored status code into its French table label. Matching is case-sensitive, so only
     * "Refund" with a capital letter is recognised. An unknown or null code gives null.
     */
    private String getStatus(String status){
        if(status !=null){
            switch (status) {
                case "livre":
                    return "Livrée";
                case "paid":
                    return "Terminée";
                case "cancel":
                    return "Annulée";
                case "pending":
                    return "En cours";
                case "Refund":
                    return "remboursement";
                default:
                    break;
            }
        }
        return null;
    }
    
    /**
     * Places the footer buttons by licence and by whether the user holds permission "3". The
     * cancel button is shown only with that permission. Each row fills widthPane: 3 × 0.33, 6 ×
     * 0.14 + 0.16, 2 × 0.5 and 5 × 0.16 + 0.20.
     */
    private void loadPaneFooter() throws BasicException{
        footer_btns.getChildren().clear();
        if(dlUsers.hasPermission(app.getAppUserView().getUser().getId(), "3")){
                if("venteDetail".equals(AppLocal.licence)){
                    btn_caisse.setPrefWidth(widthPane*0.33);
                    btn_cancel.setPrefWidth(widthPane*0.33);
                    btn_duplicate.setPrefWidth(widthPane*0.33);
                    footer_btns.add(btn_caisse,0,0);
                    footer_btns.add(btn_cancel,1,0);
                    footer_btns.add(btn_duplicate,2,0);
                }else{
                    btn_label.setPrefWidth(widthPane*0.14);
                    btn_dk.setPrefWidth(widthPane*0.14);
                    btn_kitchen.setPrefWidth(widthPane*0.14);
                    btn_caisse.setPrefWidth(widthPane*0.14);
                    btn_cancel.setPrefWidth(widthPane*0.14);
                    btn_duplicate.setPrefWidth(widthPane*0.16);
                    btn_avoir.setPrefWidth(widthPane*0.14);
                    footer_btns.add(btn_dk, 0, 0);
                    footer_btns.add(btn_kitchen, 1, 0);
                    footer_btns.add(btn_label,2,0);
                    footer_btns.add(btn_caisse,3,0);
                    footer_btns.add(btn_avoir, 4, 0);
                    footer_btns.add(btn_cancel,5,0);
                    footer_btns.add(btn_duplicate,6,0);
                } 
        }else{
            if("venteDetail".equals(AppLocal.licence)){
            btn_caisse.setPrefWidth(widthPane*0.5);
            btn_duplicate.setPrefWidth(widthPane*0.5);
            footer_btns.add(btn_caisse,0,0);
            footer_btns.add(btn_duplicate,1,0);
            }else{
            btn_label.setPrefWidth(widthPane*0.16);
            btn_dk.setPrefWidth(widthPane*0.16);
            btn_kitchen.setPrefWidth(widthPane*0.16);
            btn_caisse.setPrefWidth(widthPane*0.16);
            btn_duplicate.setPrefWidth(widthPane*0.20);
            btn_avoir.setPrefWidth(widthPane*0.16);
            footer_btns.add(btn_dk, 0, 0);
            footer_btns.add(btn_kitchen, 1, 0);
            footer_btns.add(btn_label,2,0);
            footer_btns.add(btn_caisse,3,0);
            footer_btns.add(btn_avoir, 4, 0);
            footer_btns.add(btn_duplicate,5,0);
            }
            
          
        }
    }
    
    /**
     * Closes without touching result, so the caller sees whatever earlier actions stored there.
     */
    public void closePopUp(){
        stage.close();
    }
    
    /**
     * Prints labels for the selected order, marked "PAYEE" if paid and "EN ATTENTE" otherwise.
     * Cancelled and refunded orders are ignored. Any failure shows an error notice and is logged.
     */
    public void printLabel(){
        if(currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The label printers are gathered inside the task, so the store lookups run
                    // off the calling thread.
                    prepareLabel(currentOrder);
                    PrinterHelper printer = new PrinterHelper();
                    Decreaser decreaser = new Decreaser(dlSales,currentOrder.getId(),"Etiquette",null,currentOrder.getNumero_order());
                   if (currentOrder.isPaid()){
                       printer.printLabel(currentOrder, "PAYEE", printersLabel, decreaser);
                   }else{printer.printLabel(currentOrder, "EN ATTENTE", printersLabel, decreaser);}
                    
                } catch (IOException ex) {
                    
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
                    LogToFile.log("sever", null,ex);
                } catch (Exception ex) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "L'impression de l'etiquette a échoué.", 1500, NPosition.CENTER);
                    LogToFile.log("sever", null,ex);
                }
            }
        });
            executor.shutdown();
        }
    }
    /**
     * Rebuilds printersLabel for ticket. Each non-next line whose product has a label printer,
     * meaning a value other than -1, gets its ingredients and label printer id, and the printer is
     * added once per id. A failed lookup is logged and skips only that line.
     */
    public void prepareLabel(TicketInfo ticket){
        printersLabel.clear();
        for(TicketLineInfo line : ticket.getLines()){
            if(!line.isNext()){
              
                    try {
                        ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                        if(productTmp != null && productTmp.getPrinterLabel() != -1){
                            List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                            line.setListIngredientsIN(ingrediens);
                            line.setPrinterLabel(productTmp.getPrinterLabel());
                            PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                            int found = -1;
                            for(PrinterInfo printer : printersLabel){   
                                System.out.println("printer _________ "+printer);
                                System.out.println("printerTmp _________ "+printerTmp);
                                if(printer != null && printerTmp != null && printer.getId() == printerTmp.getId()){
                                    found = 1;
                                }
                            }
                            if(found == -1){
                                printersLabel.add(printerTmp);
                            }
                        }
                        
                    } catch (Exception ex) {
                        LogToFile.log("sever", null,ex);
                    }
            }
        }
    }
    
    // Splits the kitchen lines of a dine-in order into dine-in, take-away and "later" groups
    private void sortLines(TicketInfo ticket){
        // Dine-in lines to be served now. They replace productToSend once every line has been
        // sorted.
        List<TicketLineInfo> linesSP = new ArrayList<TicketLineInfo>();
        // Only dine-in orders are split. Other order types keep every line in productToSend.
        boolean printLater = ticket.getType().equals("Sur Place");
        if(printLater){
            int found_take_away = -1;
            for(TicketLineInfo line : productToSend){
                // Java evaluates && before ||, so a line matches when it is take-away or when its
                // time is "later".
                if(line.getPlace_served() != null && line.getPlace_served().equals("A Emporter") || line.getTime_served() != null && line.getTime_served().equals("later")){
                    found_take_away =1;
                    break;
                }
            }
            // When no line is take-away or later, nothing is split and productToSend stays as
            // prepareTicketCuisine built it.
            if(found_take_away == -1){
                printLater = false;
            }
        }
        if(printLater){
            for(TicketLineInfo line : productToSend){
                // Each line is copied, and the printer id and update type are set on the copy
                // explicitly. The four groups get copies, not the order's own lines.
                TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setPrinterID(line.getPrinterID());
                newLine.setTypeUpdate(line.getTypeUpdate());
                    // Example: lines A (dine-in, now), B ("A Emporter", "later") and C (dine-in,
                    // "later") end as productToSend = [A], productEmpLater = [B] and
                    // productSpLater = [C].
                    if(line.getPlace_served() !=null && line.getPlace_served().equals("A Emporter")){
                        if(line.getTime_served() != null && line.getTime_served().equals("later")){
                            productEmpLater.add(newLine);
                        }else{
                            productEMP.add(newLine);
                        }
                    }else{
                        if(line.getTime_served()!= null && line.getTime_served().equals("later")){
                            productSpLater.add(newLine);
                        }else{
                            linesSP.add(newLine);
                        }
                    }
            }
            // productToSend is cleared and refilled in place rather than replaced, because the
            // print call receives this field's list.
            productToSend.clear();
            productToSend.addAll(linesSP);
        }
    }
    
    /**
     * Prints the credit note of the selected order. It needs a loaded credit note and an order
     * that is neither cancelled nor refunded. The header is chosen the same way as in printCaisse.
     */
    public void printAvoir(){
        if(currentOrder != null && avoir != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("refund")){
            final PrinterHelper printer = new PrinterHelper();
            if( currentOrder.isPaid()){
                try {
                    entetTicket = dlSales.getEnteteByTicket(currentOrder.getId());
                } catch (Exception ex) {
                    // A header lookup failure is only logged, and entetTicket keeps its earlier
                    // value for the print.
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }else{
                try {
                   MarqueNFC marqueNF = dlSales.getMarqueNF();
                   entetTicket  = new EnteteInfo("","0","4.1.76",0,marqueNF.getCompany(),marqueNF.getAdresse1(),marqueNF.getZipCode(),marqueNF.getCity(),marqueNF.getCountry(),marqueNF.getSiret(),marqueNF.getCodeNAF(),marqueNF.getIntraTVA(),currentOrder.getDate(),"Commande",currentOrder.getLinesCount(),currentOrder.getId(),AppLocal.header,AppLocal.footer,"pending","");
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
                
            }
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The printed amount comes from the credit note record, not from the order
                    // total.
                    Decreaser decreaser = new Decreaser(dlSales,currentOrder.getId(),"Ticket Avoir",null,currentOrder.getNumero_order());
                    printer.printAvoir(avoir.getAmount(),entetTicket,avoir, decreaser);
                }
            });
            executor.shutdown();
        }
    }
    
    public AddOrderInterface getRemoteAddOrder(PrinterInfo ecran){
       try {
            if(ecran != null && ecran.getIp() != null && !ecran.getIp().isEmpty() ){
                String ip = ecran.getIp();
                final Remote r = Naming.lookup("rmi://" + ip + "/TestRMI");
                System.out.println(r);
                if(r instanceof AddOrderInterface){
                    return (AddOrderInterface)r;
                }
            }
            
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            
        }
        new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "La connexion à l'ecran de suivi a échoué.", 4000, NPosition.CENTER);
        return null;
    }
    
    /**
     * Sends the selected order again to each kitchen display. Each display receives only the lines
     * whose product is assigned to it, plus every next separator. Cancelled and refunded orders
     * are ignored.
     */
    public void resendToDK(){
        if (currentOrder != null && !currentOrder.getStatus().equalsIgnoreCase("cancel") && !currentOrder.getStatus().equalsIgnoreCase("Refund")) {
            // The copy's line list is cleared and refilled for each display, so each send carries
            // only that display's lines.
            final TicketInfo ticketToSendToDisplay = (TicketInfo)currentOrder.clone();

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                 public void run() {
                    try {
                        List<PrinterInfo> displayKitchens = dlSales.getDisplayKitchens();
                        System.out.println("run_______________");
                        for (PrinterInfo displayKitchen : displayKitchens) {
                            System.out.println("PrinterInfo displayKitchen : displayKitchens");
                            ticketToSendToDisplay.getLines().clear();
                            for (TicketLineInfo line : currentOrder.getLines()) {
                                // Next separators go to every display to keep the serving order.
                                if (line.isNext()) {
                                    ticketToSendToDisplay.getLines().add(line);
                                    System.out.println(line.getNextRetourn());

                                } else if (!line.isDiver() && dlSales.getProductInfoById(line.getProductID()).getDisplayKitchen() == displayKitchen.getId()) {
                                    List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                                    line.setListIngredientsIN(ingrediens);
                                    line.getIngredientsInclus();
                                    ticketToSendToDisplay.getLines().add(line);
                                    System.out.println("line.getMultiply()+++++++++++++++++++++++++++ " + line.getMultiply());
                                }

                            }
                            System.out.println("ticketToSendToDisplay.getLines().size() " + ticketToSendToDisplay.getLines().size());
                            // A display with no lines is skipped. A set holding only next
                            // separators still counts as non-empty and is sent.
                            if (ticketToSendToDisplay.getLines().size() > 0) {
                                AddOrderInterface remote = getRemoteAddOrder(displayKitchen);
                                // getRemoteAddOrder has already shown the failure notice, so an
                                // unreachable display is skipped without stopping the loop.
                                if (remote != null) {
                                    remote.addOrderKitchen(ticketToSendToDisplay);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });
            executor.shutdown();
        }
    }
    
     /**
      * Prints the ticket produced by a paid cancellation, either as a first print or as a numbered
      * duplicate. It has the same branches as the normal receipt in printCaisse.
      */
     public void printCanceledOrder(final TicketInfo ti){
        System.out.println("printCaisseprintCaisseprintCaisse_+_+_+_+_+_+");
        if( ti != null && ti.getLinesCount() > 0){
            final PrinterHelper printer = new PrinterHelper();
            try {
                ti.setPayments(dlSales.findPaymetsByIdTicket(ti.getId()));
                // entetTicket is reloaded only for a paid ticket. Otherwise it keeps the header
                // already held, which cancelOrder sets to this ticket's header before calling.
                if( ti.isPaid()){
                    entetTicket = dlSales.getEnteteByTicket(ti.getId());
                }
                
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(entetTicket.getNbPrint() == 0){
                            Decreaser decreaser = new Decreaser(dlSales,ti.getId(),"TICKET",null,ti.getNumero_order());
                            printer.printRappelTickets(ti.getNumero_order(),ti,entetTicket,0, decreaser);
                        }else{
                            // With a header printed before, only a paid ticket is printed again,
                            // as a duplicate whose number comes from getNumberPrintDuplicata.
                            if (ti.isPaid()){
                                try {
                                    Duplicata d = new Duplicata(ti.getTicketId(),ti.getId(),"Ticket",app.getAppUserView().getUser().getId(),new Integer(entetTicket.getNumDoc()));
                                    long impressionNumber = dlSales.getNumberPrintDuplicata(ti.getId(),"Ticket");
                                    d.setImpression_Number(impressionNumber);
                                    Decreaser decreaser = new Decreaser(dlSales,ti.getId(),"DUPLICATA",d,ti.getNumero_order());
                                    printer.printRappelTickets(ti.getNumero_order(),ti,entetTicket, impressionNumber, decreaser);
                                } catch (Exception ex) {
                                    LogToFile.log("sever", null,ex);
                                }
                            }
                        }
                    }
                });
                executor.shutdown();
            } catch (Exception ex) {
                LogToFile.log("sever", null,ex);
            }
        }else{
            // Reached when ti is null or has no lines.
            new NotifyWindow(new JFrame(), NotifyType.DEFAULT_NOTIFICATION, "Veuillez séléctionner la commande à imprimer .",  1500, NPosition.BOTTOM_RIGHT);
        } 
    }
    
}
