/*
 * Drives the online-order popup: a table built from the shared AppVarUtils.QUEUED_ONLINE_ORDERS
 * map, with a date picker, a detail window, printing and removal of the selected order. init must
 * run first; it wires the row colouring, selection and date handlers, then passes a start date to
 * OrderOnLineService and fills the table. Selecting a row stores its OrderOnLine in document,
 * which cancel, printTicket, detailOrder and printTicketPrincipal act on and which every reload
 * clears. The footer pane switches between the action buttons and the cancel pane.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.beans.OrderOnLine;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.OrderOnLineService;
import com.procaisse.notifications.OnLineOrderDialogue;
import com.procaisse.notifications.OnLineOrderView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

public class PopUpOnLineOrder {
    @FXML
    TableView tableViewOnLine;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn date_delivry;
    @FXML
    TableColumn type_order;
    @FXML
    TableColumn type_payement;
    @FXML
    TableColumn customerName;
    @FXML
    TableColumn customerAdress;
    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn totalOrder;
    @FXML
    Button btn_caisse;
    @FXML
    Button btn_cancel;
    @FXML
    GridPane footer_print_pane;
    @FXML
    private DatePicker datePickerFilter;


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
     * Shared static formatters turn each order's command and delivery dates into "yyyy-MM-dd
     * HH:mm" text for the table.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    @FXML
    TableColumn customerTel;
    @FXML
    TableColumn commandNum;
    private AppView app;
    private Date date;
    protected DataLogicSales dlSales;
    List<TicketLineInfo> productToSend;
    private  List<OrderOnLine> documents;
    private OrderOnLine document;
    /**
     * Last selected table index, or -1 before any row has been selected.
     */
    int row =-1;
    private static double widthPane;
    private Scene scene;
    private OnLineOrderDialogue parent;
    /**
     * Stays null unless online mode is on with an id set; null is then what each
     * OrderOnLineService receives.
     */
    private String idOnlineServer;

    static {
        widthPane =700;
    }


    public void init(Scene scene, AppView app , OnLineOrderDialogue parent) throws BasicException {
        this.parent = parent;
        this.scene = scene;
        this.app = app;
        // Only the exact value "yes" turns online mode on, so "Yes" or "true" leave idOnlineServer
        // null.
        if(app.getProperties().getProperty("online.enabled")!= null && "yes".equals(app.getProperties().getProperty("online.enabled"))) {
            if(app.getProperties().getProperty("online.id")!= null)
                idOnlineServer = app.getProperties().getProperty("online.id");
        }
        dlSales = (DataLogicSales) this.app.getBean("com.telvozo.dao.DataLogicSales");
        productToSend = new ArrayList<>();
        // The buttons must be placed into footer_btns before switchToBtns places that grid into
        // the footer.
        loadPaneFooter();
        switchToBtns();
        // building the main pane
        pane_main.getChildren().clear();
        // Clearing then re-adding leaves the table as the only child at cell 0,0 of the main pane,
        // even if init runs again.
        pane_main.add(tableViewOnLine, 0,0);
        tableViewOnLine.setFixedCellSize(40);
        document=null;

        // Colours each row from its status code: 1 gives red, 2 gives green and anything else
        // white.
        tableViewOnLine.setRowFactory(new Callback<TableView<OnLineOrderView>, TableRow<OnLineOrderView>>() {
            @Override
            public TableRow<OnLineOrderView> call(TableView<OnLineOrderView> param) {
                TableRow<OnLineOrderView> row = new TableRow<OnLineOrderView>(){

                    @Override
                    public void updateItem(OnLineOrderView item, boolean empty) {
                        super.updateItem(item, empty);
                        if(item !=null){
                            setAlignment(Pos.BASELINE_CENTER);
                            super.setStyle("");
                            // Cells are reused for other items while scrolling, so old colour
                            // classes are removed before the one for the new item is added.
                            getStyleClass().removeAll("bg-white", "bg-red", "bg-green");
                            if(item.getStatus() == 1)// removed
                            {
                                getStyleClass().remove("bg-white");

                                getStyleClass().add("bg-red");
                            }
                            else
                            if(item.getStatus() ==2) //accepted
                                getStyleClass().add("bg-green");
                            else
                                getStyleClass().add("bg-white");
                        }else{
                            // Empty filler rows carry no item, so they get a plain white inline
                            // style in place of a class.
                            setStyle("-fx-background-color: white; -fx-border-color: #89d3d6; -fx-border-width: 0 0 0 0;");
                        }
                    }
                };
                return row;
            }
        });

        tableViewOnLine.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                // Clearing the selection, as a reload does, gives index -1 and is ignored, so
                // document keeps whatever the last reload set.
                if (tableViewOnLine.getSelectionModel().getSelectedIndex() != -1) {
                    row = tableViewOnLine.getSelectionModel().getSelectedIndex();
                    tableViewOnLine.getSelectionModel().getSelectedItem();
                    if(row != -1){
                        document = ((OnLineOrderView)tableViewOnLine.getSelectionModel().getSelectedItem()).getDoc();
                        switchToBtns();
                    }
                }
            }
        });



        // Takes the clock now; it is read again further down to move the start date back.
        Calendar calToday = Calendar.getInstance();
        date = DateUtils.getToday();
            datePickerFilter.setShowWeekNumbers(false);
                datePickerFilter.setValue(LocalDate.now());
         datePickerFilter.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    LocalDate datePickerValue = datePickerFilter.getValue();
                    // Saves the current queue as the previous set, then empties the queue and
                    // resets its count so that only what the service adds for the picked date
                    // shows after the reload.
                    AppVarUtils.QUEUED_ONLINE_ORDERS_TODAY = new HashMap<>(AppVarUtils.QUEUED_ONLINE_ORDERS);
                    AppVarUtils.QUEUED_ONLINE_ORDERS = new HashMap<>();
                    AppVarUtils.QUEUED_ONLINE_ORDERS_COUNT = 0;
                    OrderOnLineService onLineService = new OrderOnLineService(idOnlineServer);
                    onLineService.updateUnsynchronizedOrders(com.telvozo.pos.util.DateUtils.asDate(datePickerValue));
                    loadDocuments();
                    // Toggles the picker popup after each pick, so a pick that closed it reopens
                    // it.
                    if(!datePickerFilter.isShowing())
                        datePickerFilter.show();
                    else
                        datePickerFilter.hide();
                    // Reset again after the reload, so whatever the service call added to the
                    // counter is cleared as well.
                    AppVarUtils.QUEUED_ONLINE_ORDERS_COUNT =0;
                }
            });
        commandNum.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("commandNum"));
        customerTel.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("customerTel"));
        date_order.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("dateOrder"));
        date_delivry.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("dateDelivry"));
        type_order.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("typeOrder"));
        customerName.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("customerName"));
        customerAdress.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("customerAdress"));
        totalOrder.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("totalOrder"));
        type_payement.setCellValueFactory(new PropertyValueFactory<OnLineOrderView, String>("typePayement"));
        // Before the cutoff hour AppLocal.dateEnd the start date moves back one day: with dateEnd
        // at 4, opening the popup at 02:30 loads the previous day's orders.
        if (calToday.getTime().getHours() >= 0 && calToday.getTime().getHours() <= AppLocal.dateEnd) {
            calToday.setTime(date);
            calToday.add(Calendar.DAY_OF_YEAR, -1);
            date = calToday.getTime();
        }
        // Starts from an empty queue so that the table holds only what the service call leaves for
        // this date.
        AppVarUtils.QUEUED_ONLINE_ORDERS = new HashMap<>();
        new OrderOnLineService(idOnlineServer).updateUnsynchronizedOrders(date);
        loadDocuments();

    }

    /**
     * Rebuilds the table from the queue map and clears document, so after any reload an action
     * needs a new selection; a null map leaves the table as it was.
     */
    private void loadDocuments() {
        if( AppVarUtils.QUEUED_ONLINE_ORDERS != null) {
            document=null;
            documents = new ArrayList<>(AppVarUtils.QUEUED_ONLINE_ORDERS.values());
            List<OnLineOrderView> items = new ArrayList<>();
            // Sorts by id, highest first, by subtracting the ids: orders 7 and 12 show as 12 then
            // 7.
            Collections.sort(documents, new Comparator<OrderOnLine>() {
                public int compare(OrderOnLine l1, OrderOnLine l2) {
                    return l2.getId() - l1.getId();
                }
            });
            for (OrderOnLine doc : documents) {
                // The status code comes from the order's JSON: "removed" true gives 1, else
                // "status" true gives 2, else 0; removed wins when both are true.
                items.add(new OnLineOrderView(doc.getId() + "", dateFormatter.format(doc.getDateCmd()), dateFormatter.format(doc.getDateDelevery()), doc.getType(), doc.getClientName(), doc.getClientTel(), Formats.CURRENCY.formatValue(doc.getTotal()), doc.getTypePayment(), doc.getJsonOrder().getBoolean("removed") ? 1 : doc.getJsonOrder().getBoolean("status") ? 2 : 0, doc.getAdresse(), doc));
            }
            final ObservableList<OnLineOrderView> data = FXCollections.observableArrayList(items);
            tableViewOnLine.setItems(data);
        }
    }

    /**
     * Removes the selected order from the queue by id and reloads; with nothing selected it does
     * nothing.
     */
    public void cancel(){
        if(document != null){
            AppVarUtils.QUEUED_ONLINE_ORDERS.remove(document.getId());
            loadDocuments();
            document= null;
        }
    }
    public void printTicket(){
        if(document !=null){
            try {
                final  MarqueNFC marqueNF = dlSales.getMarqueNF();
                // Builds the ticket header from the shop data returned by getMarqueNF, with the
                // order's command date and id and the app-wide header and footer text.
                EnteteInfo entetTicket = new EnteteInfo("", "0", "4.1.76", 0, marqueNF.getCompany(), marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(), marqueNF.getSiret(), marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), document.getDateCmd(), "Commande", -1, document.getId()+"", AppLocal.header, AppLocal.footer, "pending", "");
                PrinterHelper helper = new PrinterHelper();
                helper.printOnLineOrder(document,entetTicket,null);
            } catch (BasicException ex) {
                // A BasicException from reading the shop data is logged, and no ticket is printed.
                Logger.getLogger(PopUpOnLineOrder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    public void detailOrder(){
        if(document !=null){
            buildDetail(document);
        }
    }

    /**
     * Opens the order detail screen in a modal window sized to 70% by 60% of the screen and hands
     * the stage and the order to its controller.
     */
    private  void buildDetail(OrderOnLine order) {
        try {
            final  FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUp_detailOrder.fxml"));
            Parent rootNode = loader.load();
            DetailOrderOnline controller = loader.getController();
            Scene scenePop = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth()*0.7, AppVarUtils.getScreenDimension().getHeight()*0.6);
            scenePop.getStylesheets().add("/styles/styles.css");
            Stage modalStage = new Stage();
            modalStage.setResizable(false);
            modalStage.setScene(scenePop);
            modalStage.setTitle("Détail Commande");
            // The popup's own window owns the modal, and APPLICATION_MODAL blocks input to every
            // other window until it closes.
            modalStage.initOwner(scene.getWindow());
            modalStage.initModality(Modality.APPLICATION_MODAL);
            modalStage.initStyle(StageStyle.DECORATED);
            modalStage.setAlwaysOnTop(true);
            controller.init(modalStage, order);
            modalStage.show();
            // Tracked in AppLocal.listPopUp while open; the hidden handler takes it out again
            // however the window closes.
            AppLocal.listPopUp.add(modalStage);
            modalStage.setOnHidden(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    AppLocal.listPopUp.remove(modalStage);
                }
            });
        } catch (Exception ex) {
            // Any failure, such as a missing FXML file, is logged, and no window opens.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Takes the selected order out of the queue, then reloads the table after a pause of about
     * three seconds.
     */
    public void printTicketPrincipal() {
        if(document != null){
            AppVarUtils.QUEUED_ONLINE_ORDERS.remove(document.getId());
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                public void run() {
                }
            });
            executorService.shutdown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                LogToFile.log("sever", null, ex);
            }
            loadDocuments();
            document= null;
        }
    }


    /**
     * Puts the action-button grid back as the only footer content, replacing the cancel pane if it
     * was shown.
     */
    public void switchToBtns(){
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_btns,0,0);

    }
    public void switchToCancel(){
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_cancel,0,0);
    }

    private void loadPaneFooter() throws BasicException {
        footer_btns.getChildren().clear();
        footer_btns.add(btn_caisse,0,0);
        footer_btns.add(btn_cancel,1,0);
    }

    /**
     * Closing goes through the parent dialogue's dispose.
     */
    public void closePopUp() {
        parent.dispose();
    }
}
