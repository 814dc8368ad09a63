/*
 * Notification kinds, each carrying the background colour NotifyWindow paints behind its white
 * bold text.
 */
package com.telvozo.pos.notify;

import java.awt.Color;

public enum NotifyType {
    DEFAULT_NOTIFICATION(new Color(60, 60, 60)),
    SUCCESS_NOTIFICATION(new Color(46, 139, 87)),
    WARNING_NOTIFICATION(new Color(230, 140, 0)),
    ERROR_NOTIFICATION(new Color(192, 40, 40));

    final Color color;

    NotifyType(Color color) {
        this.color = color;
    }
}
