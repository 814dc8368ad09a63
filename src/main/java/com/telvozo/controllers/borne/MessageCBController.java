/*
 * Shows the payment confirmation screen and sends the paid kiosk order to its printers. initialize
 * styles the screen with the kiosk colour and shows the order number and type. It reads the print
 * options from the application properties and clones AppLocal.ticketBorne. It then starts three
 * print jobs on that one clone, each on its own single-thread executor: kitchen, cash receipt and
 * labels. The jobs run alongside each other, and nothing waits for them. A five-second one-shot
 * timer returns to the kiosk screen whatever their progress. The kitchen job fills ptns,
 * productToSend and productLater. The label job fills printersLabel.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class MessageCBController {

    @FXML
    GridPane main_pane;
    @FXML
    Label num_order;
    @FXML
    Label text_message;
    private String color_hex;
    private DataLogicSales dlSales;
    /**
     * Distinct kitchen printers for this order, compared by id, built by prepareTicketCuisine.
     */
    private List<PrinterInfo> ptns;
    protected List<PrinterInfo> printersLabel;
    private List<TicketLineInfo> productToSend;
    /**
     * Lines split off by sortLines for separate printing. It stays empty unless a "Sur Place"
     * order contains "A Emporter" lines.
     */
    private List<TicketLineInfo> productLater;
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayNumOrder;
    private boolean displayQuantity;
    private boolean displayNameServeur;
    private Timer m_timer;

    public void initialize(JRootApp m_App) throws BasicException {
        color_hex = ColorUtils.getColor(AppLocal.color_borne);
        main_pane.setStyle("-fx-background-color: " + color_hex + ";");
        num_order.setStyle("-fx-text-fill: " + color_hex + ";");
        text_message.setStyle("-fx-text-fill: " + color_hex + ";");
        if (AppLocal.type_borne.equals("horizontal")) {
            num_order.getStyleClass().add("text-size-20");
            text_message.getStyleClass().add("text-size-20");
        } else {
            num_order.getStyleClass().add("text-size-30");
            text_message.getStyleClass().add("text-size-30");
        }
        num_order.setText("Votre Numéro Commande \n C" + AppLocal.ticketBorne.getNumero_order() + "\n" + AppLocal.ticketBorne.getType().toUpperCase());
        // On only when the property is exactly "yes". The null check is covered by the equals
        // call, which returns false for null.
        displayNameServeur = ((m_App.getProperties().getProperty("display.nameServeur") != null
                && ("yes").equals(m_App.getProperties().getProperty("display.nameServeur"))));
        //Order number
        displayNumOrder = (m_App.getProperties().getProperty("display.numberOrder") == null
                || !("no").equals(m_App.getProperties().getProperty("display.numberOrder")));
        // printFond and isSeparate are on only for "yes". displayQuantity below is on unless
        // deactive.quantity is "yes".
        printFond = ((m_App.getProperties().getProperty("print.fondNoir") != null) && ("yes").equals(m_App.getProperties().getProperty("print.fondNoir")));
        isSeparate = ((m_App.getProperties().getProperty("separate.option") != null) && ("yes").equals(m_App.getProperties().getProperty("separate.option")));
        displayQuantity = (m_App.getProperties().getProperty("deactive.quantity") == null
                || !("yes").equals(m_App.getProperties().getProperty("deactive.quantity")));
        ptns = new ArrayList<PrinterInfo>();
        printersLabel = new ArrayList<PrinterInfo>();
        productToSend = new ArrayList<TicketLineInfo>();
        productLater = new ArrayList<TicketLineInfo>();
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        // The print jobs all receive this one object returned by clone(), not AppLocal.ticketBorne
        // itself.
        TicketInfo ticketToSend = (TicketInfo) AppLocal.ticketBorne.clone();
        // Each call submits its job and returns at once. The three jobs can therefore finish in
        // any order, and the two that edit ticket lines do so at the same time.
        printKitchen(ticketToSend);
        printTicketCaisse(ticketToSend);
        printLabel(ticketToSend);

        // The timer runs once after 5000 ms. Cancelling it inside run lets its thread end, and
        // showBorne is posted to the JavaFX thread.
        m_timer = new java.util.Timer();
        m_timer.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        m_timer.cancel();
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                m_App.showBorne();
                            }
                        });
                    }
                },
                5000
        );

    }

    /**
     * Rebuilds printersLabel from the ticket. Lines marked next are skipped. Each other line gets
     * its product's ingredient list attached. A product whose label printer is not -1 also has
     * that printer id set on the line, and the printer is added unless one with the same id is
     * already listed. A failure on one line is logged and the loop moves on.
     */
    private void prepareLabel(TicketInfo ticket) {
        printersLabel.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isNext()) {
                try {
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    List<SupplementItemInfo> ingrediens = dlSales.getIngredientsByProducts(line.getProductID());
                    line.setListIngredientsIN(ingrediens);
                    if (productTmp != null && productTmp.getPrinterLabel()!= -1) {
                        line.setPrinterLabel(productTmp.getPrinterLabel());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                        int found = -1;
                        for (PrinterInfo printer : printersLabel) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }
                        if (found == -1) {
                            printersLabel.add(printerTmp);
                        }

                    }

                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

            }
        }
    }

    /**
     * Runs prepareLabel and the label print on a background thread. Print errors are logged, and
     * shutdown lets the submitted job finish before the thread ends.
     */
    private void printLabel(TicketInfo ticket) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                prepareLabel(ticket);
                PrinterHelper printer = new PrinterHelper();
                Decreaser decreaser = new Decreaser(dlSales, ticket.getId(), "Etiquette", null, ticket.getNumero_order());
                try {
                    printer.printLabel(ticket, "EN ATTENTE", printersLabel, decreaser);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Clears the three kitchen lists and refills ptns and productToSend from the ticket. Diver
     * lines are skipped. Each next line becomes an empty placeholder line flagged next. A plain
     * line is sent only when its product has a printer other than -1.
     */
    private void prepareTicketCuisine(TicketInfo ticket) {
        ptns.clear();
        productToSend.clear();
        productLater.clear();
        for (TicketLineInfo line : ticket.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    // A menu line is sent if any component product or the menu product itself has
                    // a printer. Only the menu product's printer is written onto the line.
                    // Example: a burger on printer 2, a drink with -1 and a menu product with -1
                    // adds printer 2 to ptns and sends the line with its printer id unchanged.
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());
                                    int found = -1;
                                    for (PrinterInfo printer : ptns) {
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = 1;
                                        }
                                    }
                                    if (found == -1) {
                                        ptns.add(printerTmp);
                                    }

                                }
                            }

                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : ptns) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    ptns.add(printerTmp);
                                }

                            }
                            if (sendProduct) {
                                productToSend.add(line);
                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                    } else {
                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());
                                int found = -1;
                                for (PrinterInfo printer : ptns) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }
                                if (found == -1) {
                                    ptns.add(printerTmp);
                                }

                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }

                    }
                } else {
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }

    /**
     * Prepares the kitchen lists, splits takeaway lines with sortLines, then prints with the
     * option flags read in initialize. productLater is passed so the split-off lines can be
     * printed separately.
     */
    private void printKitchen(TicketInfo ticket) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                prepareTicketCuisine(ticket);
                PrinterHelper printer = new PrinterHelper();
                Decreaser decreaser = new Decreaser(dlSales, ticket.getId(), "Ticket cuisine", null, ticket.getNumero_order());
                sortLines(ticket);
                printer.printKitchenTickets(
                        ticket,
                        ticket.getType(),
                        ptns,
                        productToSend,
                        null,
                        productLater,
                        null,
                        displayQuantity,
                        printFond,
                        isSeparate,
                        displayNumOrder,
                        displayNameServeur,
                        "commande payée",
                        decreaser);

            }
        });
        executor.shutdown();
    }

    /**
     * Builds the receipt header from the company details returned by getMarqueNF, the ticket date,
     * line count and id, and the header and footer in AppLocal. The receipt is then printed with
     * the order number. A failure, including a missing company record, is only logged.
     */
    private void printTicketCaisse(TicketInfo ticket) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ticket.setTotal(ticket.getTotal());
                    MarqueNFC marqueNF = dlSales.getMarqueNF();
                    EnteteInfo entetTicket = new EnteteInfo(
                            "",
                            "0",
                            "4.1.76",
                            0,
                            marqueNF.getCompany(),
                            marqueNF.getAdresse1(),
                            marqueNF.getZipCode(),
                            marqueNF.getCity(),
                            marqueNF.getCountry(),
                            marqueNF.getSiret(),
                            marqueNF.getCodeNAF(),
                            marqueNF.getIntraTVA(),
                            ticket.getDate(),
                            "Commande",
                            ticket.getLinesCount(),
                            ticket.getId(),
                            AppLocal.header,
                            AppLocal.footer,
                            "pending",
                            "");

                    PrinterHelper printer = new PrinterHelper();
                    Decreaser decreaser = new Decreaser(dlSales, ticket.getId(), "Commande", null, ticket.getNumero_order());
                    printer.printRappelTickets(ticket.getNumero_order(), ticket, entetTicket, 0, decreaser);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

            }
        });
        executor.shutdown();
    }

    /**
     * Works only when the order type is "Sur Place" and at least one line has place_served "A
     * Emporter". Otherwise productToSend and productLater are left as they are.
     */
    private void sortLines(TicketInfo ticket) {
        List<TicketLineInfo> linesSP = new ArrayList<TicketLineInfo>();
        boolean printLater = ticket.getType().equals("Sur Place");
        if (printLater) {
            int found_take_away = -1;
            for (TicketLineInfo line : productToSend) {
                if (line.getPlace_served() != null) {
                    if (line.getPlace_served().equals("A Emporter")) {
                        found_take_away = 1;
                        break;
                    }
                }
            }

            if (found_take_away == -1) {
                printLater = false;
            }

        }

        // Example: lines [burger served on site, fries "A Emporter", next placeholder with no
        // place] leave productToSend as [burger, placeholder] and productLater as [fries]. Every
        // line is copied, and each copy gets its source line's printer id.
        if (printLater) {
            for (TicketLineInfo line : productToSend) {
                TicketLineInfo newLine = new TicketLineInfo(line);
                newLine.setPrinterID(line.getPrinterID());
                if (line.getPlace_served() != null) {
                    if (line.getPlace_served().equals("A Emporter")) {
                        productLater.add(newLine);
                    } else {
                        linesSP.add(newLine);
                    }
                } else {
                    linesSP.add(newLine);
                }
            }
            // The original list is replaced by the copies, so the kitchen print no longer sees the
            // split-off lines in productToSend.
            productToSend.clear();
            productToSend.addAll(linesSP);
        }
    }
}
