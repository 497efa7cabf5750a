/*
 * Eight food categories, each carrying a display label and an icon name; getEntries lists them in
 * declaration order, with STAPLE first and BEVERAGE last.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FoodCategory {
    STAPLE("主食类", "diet_ic_staple"),
    MEAT("肉蛋奶", "diet_ic_meat"),
    VEGETABLE("蔬菜类", "diet_ic_vegetable"),
    FRUIT("水果类", "diet_ic_fruit"),
    SEAFOOD("海鲜类", "diet_ic_seafood"),
    SOY("豆制品", "diet_ic_soy"),
    NUT("坚果类", "diet_ic_nut"),
    BEVERAGE("饮品", "diet_ic_beverage");

    @NotNull
    private final String displayName;

    /**
     * The icon is held as a name string, not a numeric resource id, so any lookup of the actual
     * icon happens outside this enum.
     */
    @NotNull
    private final String iconRes;

    /**
     * Built once from values(), so every getEntries call returns this same list instead of a fresh
     * copy of the array.
     */
    private static final EnumEntries<FoodCategory> ENTRIES = EnumEntriesKt.enumEntries(values());

    FoodCategory(String displayName, String iconRes) {
        this.displayName = displayName;
        this.iconRes = iconRes;
    }

    @NotNull
    public static EnumEntries<FoodCategory> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    @NotNull
    public final String getIconRes() {
        return this.iconRes;
    }
}
