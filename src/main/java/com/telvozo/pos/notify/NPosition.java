/*
 * Where a notification window appears: screen center or lower-right corner.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    CENTER, BOTTOM_RIGHT
}
