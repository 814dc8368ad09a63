/*
 * Opens a non-modal Swing dialog with no owner, sized to 80% of the screen and centered. It embeds
 * the JavaFX online-orders screen through a JFXPanel. The FXML is loaded later on the JavaFX
 * thread, and its controller receives the scene, the app and this dialog so it can close it.
 */
package com.procaisse.notifications;

import com.telvozo.controllers.PopUpOnLineOrder;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.Dimension;
import java.awt.Frame;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;

import javax.swing.JDialog;

/**
 * The Swing dialog that holds the online orders screen (PopUpOnLineOrder); dispose() closes it.
 */
public class OnLineOrderDialogue extends JDialog {

    public OnLineOrderDialogue(AppView app) {
        super((Frame) null, "Commandes en ligne", false);
        JFXPanel panel = new JFXPanel();
        getContentPane().add(panel);
        Dimension dim = AppVarUtils.getScreenDimension();
        // For a 1920×1080 screen, this gives 1536×864.
        setSize((int) (dim.getWidth() * 0.8), (int) (dim.getHeight() * 0.8));
        setLocationRelativeTo(null);
        // JavaFX nodes have to be built on the JavaFX application thread, so the scene is loaded
        // there. The dialog is shown before that happens and can appear empty until the scene is
        // set.
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/popUp_onLineOrder.fxml"));
                Scene scene = new Scene(loader.load());
                scene.getStylesheets().add("/styles/styles.css");
                panel.setScene(scene);
                ((PopUpOnLineOrder) loader.getController()).init(scene, app, this);
            } catch (Exception ex) {
                // On a load failure, the error is only logged and the dialog stays open without
                // content.
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
        setVisible(true);
    }
}
