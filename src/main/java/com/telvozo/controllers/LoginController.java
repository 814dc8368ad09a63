/*
 * The JavaFX login form for a given role. init receives the app, the role and the previous scene.
 * login checks the typed user and password against PEOPLE through findUser; on success it stores
 * the user in AppLocal and opens the till screen. back restores the stored scene.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.LogToFile;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

/** Login of a manager (role 1) or a cashier (role 2): the user and password are checked in PEOPLE. */
public class LoginController {

    private JRootApp app;
    private int role;
    private Scene back;
    @FXML
    TextField txt_user;
    @FXML
    PasswordField txt_password;
    @FXML
    Label lbl_message;

    public void init(JRootApp app, int role, Scene back) {
        this.app = app;
        this.role = role;
        this.back = back;
    }

    /** The user whose id or name and password match, with the role asked; null otherwise. */
    public static User findUser(JRootApp app, String name, String password, int role) throws BasicException {
        // Binds the typed name twice, so it can match either the ID or the NAME column. The role
        // is bound as text.
        return (User) DataLogicSales.find(app.getSession(), "SELECT ID, NAME, EMAIL, ROLE FROM PEOPLE WHERE (ID = ? OR NAME = ?) AND APPPASSWORD = ? AND ROLE = ?",
                User.getSerializerRead(), name, name, password, String.valueOf(role));
    }

    @FXML
    private void login() {
        String password = txt_password.getText();
        // An empty password is rejected before any database query.
        if (password == null || password.isEmpty()) {
            lbl_message.setText("Veuillez saisir le mot de passe.");
            return;
        }
        try {
            // Trims the user name but not the password, which must match exactly.
            User user = findUser(app, txt_user.getText().trim(), password, role);
            if (user == null) {
                lbl_message.setText("Utilisateur ou mot de passe incorrect.");
                // Only the password is cleared, so the user can retype it without re-entering the
                // name.
                txt_password.clear();
                return;
            }
            // The user is stored before showCaisse, because the till screen reads its name from
            // AppLocal.user.
            AppLocal.user = user;
            app.showCaisse();
        } catch (BasicException ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
            lbl_message.setText(ex.getMessage());
        }
    }

    @FXML
    private void back() {
        app.getFxPanel().setScene(back);
    }
}
