package com.cv.media.lib.mvx.mvvm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cv.media.lib.common_utils.viewmodel.BaseViewModel;

/**
 * Base of the MVVM fragments: inflates getLayoutId, builds the binding and the view model named by
 * the type arguments, ties the view model to the fragment's lifecycle and then calls initData.
 */
public abstract class MVVMBaseFragment<VM extends BaseViewModel, B> extends Fragment {
    protected VM mViewModel;
    protected B mDataBinding;

    public abstract int getLayoutId();

    /** The view focused first; 0 leaves focus to the layout. */
    public abstract int getDefaultFocusId();

    protected abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        mDataBinding = MVVMBase.binding(this, root);
        mViewModel = MVVMBase.viewModel(this);
        getLifecycle().addObserver(mViewModel);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        View focus = getDefaultFocusId() != 0 ? view.findViewById(getDefaultFocusId()) : null;
        if (focus != null) focus.requestFocus();
    }
}
