/*
 * Runs the start screen: shows login buttons according to the till mode, a logo and an exit
 * button, and on init starts automatic year, month and day closures when they are due. Each login
 * button loads the shared login FXML into a full-screen scene, gives its controller a role number
 * and this screen's scene, and swaps it into the app's JFXPanel. exit writes a journal event and
 * then ends the JVM.
 */
package com.telvozo.controllers;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.DateUtils;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.ClotureService;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class RootAppController {
private JRootApp app ;
    /**
     * Role numbers handed to LoginController.init to say which kind of login was asked for.
     */
    private final int MANAGER = 1;
    private final int CAISSIER = 2;
    @FXML
    private ImageView logo;
    private Scene scene;
    @FXML
    Button btn_exit;
    @FXML
    GridPane pane_buttons;
    @FXML
    Button btn_manager;
    @FXML
    Button btn_caisse;

    public void init(JRootApp app, Scene scene){
        this.app = app;
        boolean exist_logo = true;

        // Any mode other than "Caisse" shows only the manager button; a null mode or "Caisse"
        // shows both.
        if(AppLocal.modeCaisse != null && !AppLocal.modeCaisse.equals("Caisse")){
            pane_buttons.getChildren().clear();
            pane_buttons.add(btn_manager,0,0);
        }else{
            pane_buttons.getChildren().clear();
            pane_buttons.add(btn_manager,0,0);
            pane_buttons.add(btn_caisse,1,0);
        }
        if(AppLocal.logo_main != null && !AppLocal.logo_main.isEmpty()){
            // Custom logos are read from images/logos under the user's home folder and scaled to
            // 200 by 200 while loading.
            File image = new File(new File(System.getProperty("user.home")), "images/logos/" + AppLocal.logo_main);
            if (image.exists()) {
                Image imageFX = new Image(image.toURI().toString(), 200.0, 200.0, false, false);
                logo.setSmooth(true);
                logo.setPreserveRatio(true);
                logo.setImage(imageFX);
            }else exist_logo = false;
        }else exist_logo= false;
        // The bundled default logo is used when no name is set or the named file is missing.
        if (!exist_logo) {
            Image img_logo = new Image(getClass().getResourceAsStream("/images/chef.png"));
            logo.setSmooth(true);
            logo.setPreserveRatio(true);
            logo.setImage(img_logo);
        }
        this.scene = scene;
        final Image image = new Image(getClass().getResourceAsStream( "/com/telvozo/images/exit.png" ));
        btn_exit.setGraphic(new ImageView(image));
        Date today = new Date();
        // Automatic closures are tried only when today has no day ("j"), month ("m") or year ("a")
        // closure yet.
        if(!app.getM_dlItems().isClotured("j",today) &&!app.getM_dlItems().isClotured("m",today) && !app.getM_dlItems().isClotured("a",today)){
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.add(Calendar.YEAR, -1);
            // The year closure runs when this is not the first year, the date one year back has no
            // year closure and it is past 6 o'clock; the month and day checks below follow the
            // same pattern.
            if(!app.getM_dlItems().isFirstYear() && !app.getM_dlItems().isClotured("a",cal.getTime()) && DateUtils.isAfterHour(today,6)) {
                ClotureService clotureService = new ClotureService(app.getM_dlSales(), app);
                try {
                    // Each closure has its own try, so a failure in one is logged and the later
                    // checks still run.
                    clotureService.closeCaisseAutomatiqueYear();
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }

             // Calendar.add changes cal in place, so it is reset to today before each step back;
             // otherwise the month check would go back one year and one month.
             cal.setTime(today);
             cal.add(Calendar.MONTH, -1);
            if(!app.getM_dlItems().isFirstMonth() && !app.getM_dlItems().isClotured("m",cal.getTime()) && DateUtils.isAfterHour(today,6)) {
                ClotureService clotureService = new ClotureService(app.getM_dlSales(), app);
                try {
                    clotureService.closeCaisseAutomatiqueMonth();
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            // Runs last, after the year and month closures, checking the day before today.
            if(!app.getM_dlItems().isFirstDay() && !app.getM_dlItems().isClotured("j",cal.getTime()) && DateUtils.isAfterHour(today,6)) {
                ClotureService clotureService = new ClotureService(app.getM_dlSales(), app);
                try {
                    clotureService.closeCaisseAutomatiqueDay();
                } catch (Exception ex) {
                    LogToFile.log("sever", null, ex);
                }
            }
        }
    }

    @FXML
    private void toLoginManager(ActionEvent actionEvent) throws IOException {
            String fxmlFilelogin = "/fxml/login/login.fxml";

            FXMLLoader loaderLogin = new FXMLLoader(getClass().getResource(fxmlFilelogin));
            Parent rootNodeLogin = loaderLogin.load();
            Scene sceneLogin = new Scene(rootNodeLogin, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            sceneLogin.getStylesheets().add("/styles/styles.css");
            LoginController controller = loaderLogin.getController();
            // Passes this screen's scene on to the login controller along with the role number.
            controller.init(app, MANAGER, scene);
            JFXPanel fXPanel = app.getFxPanel();
            fXPanel.setScene(sceneLogin);
    }
    @FXML
    private void toLoginCaissier(ActionEvent actionEvent) throws IOException {
        // Unlike the manager path, a failure while loading the login screen here is logged and the
        // current scene stays.
        try {
            String fxmlFilelogin = "/fxml/login/login.fxml";

            FXMLLoader loaderLogin = new FXMLLoader(getClass().getResource(fxmlFilelogin));
            Parent rootNodeLogin = loaderLogin.load();
            Scene sceneLogin = new Scene(rootNodeLogin, AppVarUtils.getScreenDimension().getWidth(), AppVarUtils.getScreenDimension().getHeight());
            sceneLogin.getStylesheets().add("/styles/styles.css");
            LoginController controller = loaderLogin.getController();
            controller.init(app, CAISSIER, scene);
            app.getFxPanel().setScene(sceneLogin);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }
    public void exit(){
        try {
            // A failure to write the shutdown event is logged and does not stop System.exit from
            // running.
            Journal.writeToJET(new Event(40,"Arret de l'application",AppLocal.user != null ? AppLocal.user.getId() :"","",new Date().getTime(),""));

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        System.exit(0);
    }

}
