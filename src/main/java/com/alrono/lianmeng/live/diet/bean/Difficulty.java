/*
 * Fixed set of three difficulty levels, each pairing a display label with a star count from 1 to
 * 3.
 */
package com.alrono.lianmeng.live.diet.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Difficulty {
    EASY("简单", 1),
    MEDIUM("中等", 2),
    HARD("困难", 3);

    @NotNull
    private final String displayName;

    /**
     * The count is stored per constant and not taken from the ordinal, so EASY=1, MEDIUM=2 and
     * HARD=3 stay the same if the constants are reordered.
     */
    private final int stars;

    private static final EnumEntries<Difficulty> ENTRIES = EnumEntriesKt.enumEntries(values());

    Difficulty(String displayName, int stars) {
        this.displayName = displayName;
        this.stars = stars;
    }

    @NotNull
    public static EnumEntries<Difficulty> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getDisplayName() {
        return this.displayName;
    }

    public final int getStars() {
        return this.stars;
    }
}
