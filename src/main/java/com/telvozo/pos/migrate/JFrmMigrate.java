/*
 * A standalone window that hosts the JPaneldbMigrate panel, built from loaded application
 * properties. main builds the configuration and the frame on the event dispatch thread. Closing
 * the window first asks the panel whether it may deactivate. Only then is the frame disposed; that
 * triggers windowClosed, which writes a journal event and ends the JVM.
 */
package com.telvozo.pos.migrate;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppProperties;
import com.telvozo.pos.forms.JRootFrame;
import com.telvozo.pos.util.Event;
import com.telvozo.pos.util.Journal;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class JFrmMigrate extends javax.swing.JFrame {

    private JPaneldbMigrate config;

    public JFrmMigrate(AppProperties props) {

        initComponents();

        try {
            // A missing or unreadable icon is only logged, and the frame is still built.
            this.setIconImage(ImageIO.read(JRootFrame.class.getResourceAsStream("/com/telvozo/images/favicon.png"))); //NOI18N
        } catch (Exception ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }

        this.setTitle("Procaisse - 4.1.76 - " + AppLocal.getIntString("Menu.Configuration"));     
        this.addWindowListener(new MyFrameListener());

        config = new JPaneldbMigrate(props);
        getContentPane().add(config, BorderLayout.CENTER);

        try {
            // The panel is activated once at construction. A failure is logged and the window
            // still opens.
            config.activate();
        } catch (Exception ex) {
            LogToFile.log("sever",ex.getMessage(),ex);
        }
    }

    private class MyFrameListener extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent evt) {
            // The panel can veto the close. If it does, the frame stays open because the default
            // close operation is disabled.
            if (config.deactivate()) {
                JFrmMigrate.this.dispose();
            }
        }

        @Override
        public void windowClosed(WindowEvent evt) {
            try {
                // The journal write is attempted before exiting, and a failure is only logged so
                // the exit still happens.
                Journal.writeToJET(new Event(40,"Arret de l'application"," "," ",new Date().getTime()," "));
            } catch (Exception ex) {
                LogToFile.log("sever",ex.getMessage(),ex);
            }
            System.exit(0);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // DO_NOTHING_ON_CLOSE leaves the close decision to MyFrameListener. The bounds centre a
        // 702x325 window on the primary screen.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-702)/2, (screenSize.height-325)/2, 702, 325);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {

                AppConfig config = new AppConfig(args);
                // The configuration is loaded before the frame is created because the constructor
                // passes it straight to the panel.
                config.load();

                JFrmMigrate gestion = new JFrmMigrate(config);
                gestion.setVisible(true);
            }
        });
    }
}
