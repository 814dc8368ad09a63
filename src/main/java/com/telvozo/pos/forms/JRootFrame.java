/*
 * A top-level window sized to the screen that holds the root panel; a missing or unreadable icon
 * is only logged, and the window still opens.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.util.LogToFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** The window that holds JRootApp. */
public class JRootFrame extends JFrame {

    public JRootFrame(JRootApp app) {
        setTitle("Procaisse - 4.1.76");
        try {
            setIconImage(ImageIO.read(JRootFrame.class.getResourceAsStream("/com/telvozo/images/favicon.png")));
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
        // With DO_NOTHING_ON_CLOSE the frame never closes by itself, so the listener below hands
        // shutdown entirely to the panel's exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                app.exit();
            }
        });
        getContentPane().add(app);
        setSize(com.telvozo.pos.util.AppVarUtils.getScreenDimension());
    }
}
