/*
 * The JavaFX controller of the till screen. init must run first, because every action uses the
 * stored JRootApp. The reprint window is a modal JavaFX stage. The online orders, synchronisation
 * and licence screens are Swing components, so they are opened on the Swing event thread through
 * invokeLater. Each failure is only logged.
 */
package com.telvozo.controllers;

import com.procaisse.notifications.OnLineOrderDialogue;
import com.telvozo.pos.config.JPanelConfigLicence;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.util.LogToFile;

import java.awt.Component;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** The till screen reached after login: it opens the parts of the program that nothing else opens. */
public class CaisseController {

    private JRootApp app;
    @FXML
    Label lbl_user;
    @FXML
    Label lbl_result;

    public void init(JRootApp app) {
        this.app = app;
        // Shows an empty name when no user is logged in.
        lbl_user.setText(AppLocal.user != null ? AppLocal.user.getName() : "");
    }

    @FXML
    private void logout() {
        // Clears the shared user before returning to the root screen, so the next screen finds no
        // user.
        AppLocal.user = null;
        app.showRoot();
    }

    /** The reprint window, modal; the order it gives back by 'duplicate' is shown here. */
    @FXML
    private void rappelTicket() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUpPrint.fxml"));
            Parent root = loader.load();
            Stage stage = new Stage();
            stage.initModality(Modality.APPLICATION_MODAL);
            Scene scene = new Scene(root);
            scene.getStylesheets().add("/styles/styles.css");
            stage.setScene(scene);
            popUpPrint controller = loader.getController();
            controller.init(stage, app);
            // showAndWait blocks until the window closes, so the result is read only after the
            // user is done.
            stage.showAndWait();
            Object[] result = controller.getResult();
            // result[1] is the flag and result[0] the ticket. Boolean.TRUE.equals also treats a
            // null flag as false.
            if (Boolean.TRUE.equals(result[1])) {
                TicketInfo ticket = (TicketInfo) result[0];
                lbl_result.setText("Commande " + ticket.getNumero_order() + " : " + ticket.printTotalOrder());
            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    @FXML
    private void borne() {
        app.showBorne();
    }

    @FXML
    private void onlineOrders() {
        SwingUtilities.invokeLater(() -> new OnLineOrderDialogue(app));
    }

    @FXML
    private void synchronisation() {
        SwingUtilities.invokeLater(() -> {
            try {
                JPanelView panel = (JPanelView) app.getBean("com.telvozo.pos.inventory.SynchronisationPanel");
                panel.activate();
                showDialog(panel.getTitle(), panel.getComponent());
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }

    /** The licence panel. */
    @FXML
    private void licence() {
        SwingUtilities.invokeLater(() -> {
            try {
                JPanelConfigLicence panel = new JPanelConfigLicence(app.getM_dlSales());
                panel.checkLicense();
                showDialog("Licence", panel.getConfigComponent());
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }

    /**
     * Disposes the dialog on close, sizes it to the content's preferred size with pack, and
     * centers it on screen.
     */
    private static void showDialog(String title, Component content) {
        JDialog dialog = new JDialog();
        dialog.setTitle(title);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(content);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
