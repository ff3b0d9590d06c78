package com.cv.media.m.netdisk.view;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of the "import from net" page: pages open inside it, back goes back in its history
 * and, at its start, to the callback.
 */
public class ImportWebView extends WebView {
    private CallBack callBack;

    public interface CallBack {
        /** True when back was handled. */
        boolean onBack();
    }

    public ImportWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Stops the page and forgets the history before a new search. */
    public void reset() {
        stopLoading();
        clearHistory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (canGoBack()) {
                goBack();
                return true;
            }
            if (callBack != null && callBack.onBack()) return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
