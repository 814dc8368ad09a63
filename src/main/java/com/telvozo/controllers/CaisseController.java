package com.telvozo.controllers;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/** The till screen reached after login: it opens the parts of the program that nothing else opens. */
public class CaisseController {

    private JRootApp app;
    @FXML
    Label lbl_user;

    public void init(JRootApp app) {
        this.app = app;
        lbl_user.setText(AppLocal.user != null ? AppLocal.user.getName() : "");
    }

    @FXML
    private void logout() {
        AppLocal.user = null;
        app.showRoot();
    }
}
