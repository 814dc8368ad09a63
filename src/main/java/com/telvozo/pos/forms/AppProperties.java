/*
 * Gives read access to string settings by key; AppConfig implements it.
 */
package com.telvozo.pos.forms;

public interface AppProperties {

    String getProperty(String key);
}
