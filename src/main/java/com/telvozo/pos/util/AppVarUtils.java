package com.telvozo.pos.util;

import com.telvozo.beans.OrderOnLine;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.HashMap;

/** Values shared by the screens: the screen size, price texts and the queue of online orders. */
public class AppVarUtils {

    public static HashMap<Integer, OrderOnLine> QUEUED_ONLINE_ORDERS = new HashMap<>();
    public static HashMap<Integer, OrderOnLine> QUEUED_ONLINE_ORDERS_TODAY = new HashMap<>();
    public static int QUEUED_ONLINE_ORDERS_COUNT = 0;

    public static Dimension getScreenDimension() {
        return GraphicsEnvironment.isHeadless() ? new Dimension(1024, 768) : Toolkit.getDefaultToolkit().getScreenSize();
    }

    public static String printPrice(double value) {
        return String.format(java.util.Locale.FRANCE, "%.2f €", value);
    }

    /** A quantity without its decimals when it is whole: 2 → "2", 1.5 → "1.5". */
    public static String printMultiply(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
