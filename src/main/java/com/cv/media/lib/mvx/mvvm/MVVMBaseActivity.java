package com.cv.media.lib.mvx.mvvm;

import android.os.Bundle;
import android.view.View;

import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;
import com.cv.media.lib.mvx.base.BaseActivity;

/**
 * Base of the MVVM screens: sets getLayoutId as the content, builds the binding and the view model
 * named by the type arguments, ties the view model to the screen's lifecycle, then calls configUI
 * and initData.
 */
public abstract class MVVMBaseActivity<VM extends BaseViewModel, B> extends BaseActivity {
    protected VM viewModel;
    protected B binding;

    public abstract int getLayoutId();

    /** The binding variable that holds the view model (BR id). */
    protected abstract int getVariableId();

    protected abstract void initData();

    public void configUI(View mRootLayout) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View root = ((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        binding = MVVMBase.binding(this, root);
        viewModel = MVVMBase.viewModel(this);
        getLifecycle().addObserver(viewModel);
        configUI(root);
        initData();
    }
}
