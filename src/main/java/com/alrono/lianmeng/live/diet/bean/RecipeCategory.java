/*
 * Eight recipe tags with only a display label each; four of them name meal times and four name
 * diet styles.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * BREAKFAST through SNACK share names and labels with MealType but are a separate type, so
 * converting between the two needs a lookup by name.
 */
public enum RecipeCategory {
    BREAKFAST("早餐"),
    LUNCH("午餐"),
    DINNER("晚餐"),
    SNACK("加餐"),
    LIGHT_MEAL("轻食"),
    LOW_CALORIE("低卡"),
    HIGH_PROTEIN("高蛋白"),
    VEGETARIAN("素食");

    @NotNull
    private final String displayName;

    private static final EnumEntries<RecipeCategory> ENTRIES = EnumEntriesKt.enumEntries(values());

    RecipeCategory(String displayName) {
        this.displayName = displayName;
    }

    @NotNull
    public static EnumEntries<RecipeCategory> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }
}
