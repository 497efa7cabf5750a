/*
 * Four diet plan kinds, each with a display name and a short tagline description.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PlanType {
    WEIGHT_LOSS("减脂计划", "科学配比，健康减脂"),
    DETOX("排毒计划", "清淡饮食，身体排毒"),
    BALANCED("均衡计划", "营养均衡，维持体重"),
    MUSCLE("增肌计划", "高蛋白，助力增肌");

    @NotNull
    private final String description;

    @NotNull
    private final String displayName;

    private static final EnumEntries<PlanType> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Arguments come name first and description second, the opposite of the field declaration
     * order, so in WEIGHT_LOSS the first string is the name and the second is the tagline.
     */
    PlanType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    @NotNull
    public static EnumEntries<PlanType> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }
}
