/*
 * Four tip topics, each pairing a display label with a hex color string.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TipCategory {
    NUTRITION("营养知识", "#7C4DFF"),
    WEIGHT_LOSS("减肥技巧", "#4CAF50"),
    HEALTH("健康养生", "#2196F3"),
    EATING_HABIT("饮食习惯", "#9C27B0");

    /**
     * The color is stored as text in #RRGGBB form, for example #7C4DFF for NUTRITION, so it must
     * be parsed before it can be used as a color int.
     */
    @NotNull
    private final String color;

    @NotNull
    private final String displayName;

    private static final EnumEntries<TipCategory> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Takes the label first and the color second, the reverse of the field order above.
     */
    TipCategory(String displayName, String color) {
        this.displayName = displayName;
        this.color = color;
    }

    @NotNull
    public static EnumEntries<TipCategory> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getColor() {
        return this.color;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }
}
