/*
 * Holds program-wide state in public static fields that any code can read or replace without
 * passing objects around, and looks up translated messages. Apart from the constants, every field
 * is writable and starts as null, 0 or an empty collection until some code assigns it.
 */
package com.telvozo.pos.forms;

import com.license4j.LicenseText;
import com.telvozo.pos.admin.User;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.TicketInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.scene.image.Image;
import javafx.stage.Stage;

/** Static state of the program, filled from the settings at start (StartPOS.fill). */
public class AppLocal {

    /**
     * The same folder that AppConfig uses for its default settings file, so the journal sits
     * beside it.
     */
    public static final String PROPERTIES_DIR = System.getProperty("user.home") + File.separator + "procaisse-properties";
    public static String JOURNAL_FILE = PROPERTIES_DIR + File.separator + "journal.jet";
    public static String SQLFunction = "COALESCE";

    public static String modeCaisse;
    public static String logo_main;
    public static String color_borne;
    public static String type_borne;
    public static String header;
    public static String footer;
    public static String licence;
    public static String token;
    public static String db_url;
    public static int dateStart;
    public static int dateEnd;

    public static TicketInfo ticketBorne;
    /**
     * Soft references let the JVM drop cached images under memory pressure, so a key can be
     * present while its reference returns null.
     */
    public static Map<Integer, SoftReference<Image>> refPhotos = new HashMap<>();
    public static LicenseText licenseText;
    public static User user;
    public static MarqueNFC marqueNFC;
    public static List<Stage> listPopUp = new ArrayList<>();

    /**
     * Loaded once at class initialization; without a pos_messages bundle, initializing this class
     * fails.
     */
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("pos_messages");

    public static String getIntString(String key) {
        // Falls back to the key itself, so an untranslated key shows as its name instead of
        // throwing.
        return MESSAGES.containsKey(key) ? MESSAGES.getString(key) : key;
    }
}
