/*
 * Builds a fragment's view from a subclass's view binding and, once the view exists, ties a view
 * model's loading message to a LoadingDialog. onCreateView stores the binding and returns its
 * root. onViewCreated then fetches the view model and runs the five hooks, so each hook can use
 * getBinding and getViewModel. onDestroyView closes the dialog before the view is torn down.
 */
package com.vellevik.lib_base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewbinding.ViewBinding;

import app.dialog.LoadingDialog;

/**
 * A fragment with a view binding and a view model. A subclass gives its binding through one of
 * createBinding, createViewBinding or inflateBinding; once the view is made, the view model is
 * taken from getViewModelStoreOwner, then initView, initViews, observeData, observeViewModel and
 * initData run in that order.
 */
public abstract class BaseFragment<VM extends BaseViewModel, VB extends ViewBinding> extends Fragment {
    private VB binding;
    private VM viewModel;
    private LoadingDialog loadingDialog;

    protected abstract Class<VM> getViewModelClass();

    /**
     * Returns this fragment by default, so the view model lives only as long as the fragment;
     * returning the activity instead makes fragments with the same view model class share one
     * instance.
     */
    protected ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    /**
     * createBinding forwards to createViewBinding, which forwards to inflateBinding; overriding
     * any one of them is enough, and overriding none reaches the exception.
     */
    protected VB createBinding(LayoutInflater inflater, @Nullable ViewGroup container) {
        return createViewBinding(inflater, container);
    }

    protected VB createViewBinding(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflateBinding(inflater, container);
    }

    protected VB inflateBinding(LayoutInflater inflater, @Nullable ViewGroup container) {
        throw new IllegalStateException(getClass().getName() + " gives no view binding");
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void observeData() {
    }

    protected void observeViewModel() {
    }

    protected void initData() {
    }

    public VB getBinding() {
        return binding;
    }

    public VM getViewModel() {
        return viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(getViewModelStoreOwner()).get(getViewModelClass());
        // Observed with the view's lifecycle owner, not the fragment's, so the observer goes away
        // with the view and a recreated view does not leave a stale observer behind.
        viewModel.getLoadingMessage().observe(getViewLifecycleOwner(), message -> {
            if (message == null) hideLoading();
            else showLoading(message);
        });
        initView();
        initViews();
        observeData();
        observeViewModel();
        initData();
    }

    public void showLoading(@Nullable String message) {
        if (!isAdded()) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(requireContext());
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }
}
