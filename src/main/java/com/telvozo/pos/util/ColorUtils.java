package com.telvozo.pos.util;

import java.util.Map;

/** The CSS colour of a colour setting: a known name, or the value itself (e.g. "#1e88e5"). */
public class ColorUtils {

    private static final Map<String, String> COLORS = Map.of("rouge", "#d32f2f", "vert", "#388e3c", "bleu", "#1976d2",
            "orange", "#f57c00", "noir", "#212121", "jaune", "#fbc02d", "violet", "#7b1fa2");

    public static String getColor(String color) {
        if (color == null || color.isEmpty()) {
            return COLORS.get("rouge");
        }
        return COLORS.getOrDefault(color.toLowerCase(), color);
    }
}
