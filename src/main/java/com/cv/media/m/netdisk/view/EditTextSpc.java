package com.cv.media.m.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** A text field that offers the back key to its callback before the keyboard takes it. */
public class EditTextSpc extends EditText {
    private EditCallBack callBack;

    public interface EditCallBack {
        /** True when back was handled. */
        boolean onBack();
    }

    public EditTextSpc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(EditCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && callBack != null && callBack.onBack()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
