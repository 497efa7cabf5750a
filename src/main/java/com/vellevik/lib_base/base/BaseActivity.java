/*
 * Builds an activity's content from a subclass's view binding, attaches one view model, and turns
 * that view model's loading message into a LoadingDialog on this screen. onCreate sets the
 * binding's root as the content and registers this activity as the root's insets listener. It then
 * fetches the view model and observes the message before it calls initView and initData, so both
 * hooks can already use getBinding and getViewModel. A null message dismisses the dialog; any
 * other value, empty text included, shows it.
 */
package com.vellevik.lib_base.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import app.dialog.LoadingDialog;

/**
 * An activity with a view binding and a view model. A subclass gives its binding through one of
 * createViewBinding, inflateBinding or createBinding, then initView and initData run in onCreate.
 */
public abstract class BaseActivity<VM extends BaseViewModel, VB extends ViewBinding> extends AppCompatActivity
        implements OnApplyWindowInsetsListener {
    private VB binding;
    private VM viewModel;
    private LoadingDialog loadingDialog;

    protected abstract Class<VM> getViewModelClass();

    /**
     * Each of the three binding hooks forwards to the next, so overriding any one of them supplies
     * the binding; with none overridden the chain ends in createBinding's exception.
     */
    protected VB createViewBinding() {
        return inflateBinding();
    }

    protected VB inflateBinding() {
        return createBinding();
    }

    protected VB createBinding() {
        throw new IllegalStateException(getClass().getName() + " gives no view binding");
    }

    protected void initView() {
    }

    protected void initData() {
    }

    public VB getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = createViewBinding();
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), this);
        viewModel = new ViewModelProvider(this).get(getViewModelClass());
        viewModel.getLoadingMessage().observe(this, message -> {
            if (message == null) dismissLoading();
            else showLoading(message);
        });
        initView();
        initData();
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // Returns the insets unchanged, so the root keeps the default inset handling unless a
        // subclass overrides this.
        return insets;
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(@Nullable String message) {
        if (isFinishing() || isDestroyed()) return;
        // The dialog is created once and reused, so a new message only updates the text of a
        // dialog that is already showing.
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void hideLoading() {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
