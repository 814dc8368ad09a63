/*
 * Builds, places, shows and schedules its own closing all inside the constructor, so creating one
 * is enough to display it. Its size comes from the label with its padding, and then the window
 * sits centred or near the lower-right screen corner, always on top.
 */
package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A small message window that shows itself and closes itself (and its owner) after the given milliseconds.
 */
public class NotifyWindow extends JWindow {

    public NotifyWindow(JFrame owner, NotifyType type, String message, int delay, NPosition position) {
        super(owner);
        JLabel label = new JLabel(message, SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBackground(type.color);
        label.setForeground(Color.WHITE);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
        label.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
        getContentPane().add(label);
        // pack must come first, because both placements use the packed width and height.
        pack();
        if (position == NPosition.CENTER) {
            setLocationRelativeTo(null);
        } else {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // Leaves 20 px from the right edge and 60 px from the bottom edge of the full screen
            // size.
            setLocation(screen.width - getWidth() - 20, screen.height - getHeight() - 60);
        }
        setAlwaysOnTop(true);
        setVisible(true);
        Timer timer = new Timer(delay, e -> {
            dispose();
            // The owner frame is disposed too, so it should be a frame used only for this message.
            owner.dispose();
        });
        // A single shot, so the close runs exactly once after the delay in milliseconds.
        timer.setRepeats(false);
        timer.start();
    }
}
