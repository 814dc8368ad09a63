/*
 * Loads key/value settings from one properties file chosen at construction and serves them through
 * AppProperties. Nothing is read until load() runs, so getProperty returns null before then, and
 * setProperty changes only the in-memory copy.
 */
package com.telvozo.pos.forms;

import com.telvozo.pos.util.LogToFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The settings file: args[0] when given, else ~/procaisse-properties/procaisse.properties. */
public class AppConfig implements AppProperties {

    private final File configfile;
    private final Properties properties = new Properties();

    public AppConfig(String[] args) {
        // Any first argument is taken as the file path; without one, the path is built under the
        // user's home directory.
        configfile = args != null && args.length > 0 ? new File(args[0])
                : new File(System.getProperty("user.home"), "procaisse-properties" + File.separator + "procaisse.properties");
    }

    @Override
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        // A null value removes the key, because Properties rejects null values.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public void load() {
        // Clearing first means a reload drops keys no longer in the file as well as those set by
        // setProperty; a missing file leaves the settings empty.
        properties.clear();
        if (configfile.exists()) {
            try (InputStream in = new FileInputStream(configfile)) {
                properties.load(in);
            } catch (IOException e) {
                // A read error is logged rather than thrown, keeping whatever keys were loaded
                // before the failure.
                LogToFile.log("sever", e.getMessage(), e);
            }
        }
    }
}
