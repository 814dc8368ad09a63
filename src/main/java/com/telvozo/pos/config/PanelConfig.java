package com.telvozo.pos.config;

/**
 * A settings panel.
 */
public interface PanelConfig {
}
