/*
 * Four meal slots, each with a display label and a human-readable time window string.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MealType {
    BREAKFAST("早餐", "7:00-9:00"),
    LUNCH("午餐", "11:30-13:30"),
    DINNER("晚餐", "17:30-19:30"),
    SNACK("加餐", "任意时间");

    @NotNull
    private final String displayName;

    /**
     * The time window is free text for display only: three entries use an H:MM-H:MM form, but
     * SNACK holds plain text with no range, so parsing this into times would fail for SNACK.
     */
    @NotNull
    private final String timeRange;

    private static final EnumEntries<MealType> ENTRIES = EnumEntriesKt.enumEntries(values());

    MealType(String displayName, String timeRange) {
        this.displayName = displayName;
        this.timeRange = timeRange;
    }

    @NotNull
    public static EnumEntries<MealType> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final String getTimeRange() {
        return this.timeRange;
    }
}
