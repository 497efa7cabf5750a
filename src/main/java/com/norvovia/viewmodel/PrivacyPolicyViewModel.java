/*
 * Keeps a privacy policy URL and an agreement flag as plain mutable view-model state.
 */
package com.norvovia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class PrivacyPolicyViewModel extends BaseViewModel {
    public static final int $stable = 8;

    @Nullable
    public String policyUrl;

    /**
     * Starts null, so there are three states: not yet answered, true and false; a plain if-check
     * on it would unbox the value and throw on null.
     */
    @Nullable
    public Boolean agreed;

    @Nullable
    public final String getPolicyUrl() {
        return this.policyUrl;
    }
    @Nullable
    public final Boolean getAgreed() {
        return this.agreed;
    }

    public final void setAgreed(@Nullable Boolean bool) {
        this.agreed = bool;
    }

    public final void setPolicyUrl(@Nullable String str) {
        this.policyUrl = str;
    }
}
