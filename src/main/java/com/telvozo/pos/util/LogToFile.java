package com.telvozo.pos.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fichier LOG pour voir les erreurs remontes par le logicels et
 * l'acheminement aussi
 *
 */
public class LogToFile {

    protected static final Logger logger = Logger.getLogger("PROCAISSE_LOG : 4.1.76");
    public static String logFile = System.getProperty("user.home") + File.separator + "procaisse-properties" + File.separator + "procaisse_log.xml";

    /**
     * Logs the exception to the log file at the given level
     */
    public static void log(String level, String msg, Exception ex) {
        ex.printStackTrace();
        FileHandler fh = null;
        try {
            fh = new FileHandler(logFile, true);
            logger.addHandler(fh);

            switch (level) {
                case "finest":
                    logger.log(Level.FINEST, msg, ex);
                    break;
                case "finer":
                    logger.log(Level.FINER, msg, ex);
                    break;
                case "fine":
                    logger.log(Level.FINE, msg, ex);
                    break;
                case "sever":
                    System.out.println("_+_+_+_+_+_+_+_" + ex.getMessage());
                    logger.log(Level.SEVERE, msg, ex);
                    System.out.println("_+_+_+_+_+_+_+_" + ex.getMessage());
                    break;
                case "warning":
                    logger.log(Level.WARNING, msg, ex);
                    if (!msg.equals("")) {
                        break;
                    }
                case "info":
                    logger.log(Level.INFO, msg, ex);
                    break;
                case "config":
                    logger.log(Level.CONFIG, msg, ex);
                    break;
                default:
                    logger.log(Level.CONFIG, msg, ex);
                    break;
            }

        } catch (SecurityException ex1) {
            logger.log(Level.SEVERE, null, ex1);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            if (fh != null) {
                logger.removeHandler(fh);
                fh.close();
            }
        }
    }

    /*
	Log Levels
	
	OFF - Disable Logging
	FINEST - Fully descriptive of code depth
	FINER - Describes method entry and exit points
	FINE - Finest of application information
	CONFIG - Configuration information
	INFO - Highest level of information of general interest to Users
	WARNING - Recoverable error within a method
	SEVERE - Non recoverable error that is defined by the Application (not the JVM)
	ALL - Enable logging
     */
}
