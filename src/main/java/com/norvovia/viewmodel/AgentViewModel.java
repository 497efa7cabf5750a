/*
 * Holds an agent's name, code and a visibility flag as mutable view-model state, each with a
 * getter and setter and no validation.
 */
package com.norvovia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class AgentViewModel extends BaseViewModel {
    public static final int $stable = 8;

    @Nullable
    public String agentName;

    @Nullable
    public String agentCode;

    /**
     * The only field with a default: true until set, while name and code start null; because it is
     * a nullable Boolean, setVisible(null) leaves a third state that readers must handle
     * separately.
     */
    @Nullable
    public Boolean visible = true;

    @Nullable
    public final String getAgentCode() {
        return this.agentCode;
    }
    @Nullable
    public final String getAgentName() {
        return this.agentName;
    }

    @Nullable
    public final Boolean getVisible() {
        return this.visible;
    }

    public final void setAgentCode(@Nullable String str) {
        this.agentCode = str;
    }

    public final void setVisible(@Nullable Boolean bool) {
        this.visible = bool;
    }
    public final void setAgentName(@Nullable String str) {
        this.agentName = str;
    }
}
