/*
 * Sets up a two-page ViewPager whose pages are the fragment instances in tabs; clicking or
 * focusing a tab view switches to its page. On first launch it posts a call that opens the net
 * tab's guide. Other code reports accounts through showAccounts or showAccountInfo, which both
 * write to the same text view, and asks for a package password through showPasswordDialog, whose
 * OK button passes the typed text to the listener.
 */
package com.cv.media.m.netdisk.ui.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.base.lib.data.model.account.CloudAccount;
import com.cv.media.c.account.model.AccountInfo;
import com.cv.media.lib.mvx.base.BaseActivity;
import com.cv.media.m.netdisk.R;
import com.cv.media.m.netdisk.model.CloudFileItem;
import com.cv.media.m.netdisk.ui.fragment.ImportFromNetFragment;
import com.cv.media.m.netdisk.ui.fragment.ImportLocalFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The net-disk screen: the "import from net" and "import local" tabs, the user's net-disk accounts
 * (with no account it offers to add one) and the password step of an import. The guide over the
 * search box is shown on first use.
 */
public class AddCloudAccountActivity extends BaseActivity {
    private ViewPager pager;
    private TextView accounts;
    /**
     * The adapter returns these by index, and index 0 has to be the ImportFromNetFragment because
     * the guide call casts it.
     */
    private final Fragment[] tabs = {new ImportFromNetFragment(), new ImportLocalFragment()};

    public interface AccountSelectListener {
        void onConfirm(CloudFileItem item, String password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_activity_import);
        accounts = findViewById(R.id.accounts);
        pager = findViewById(R.id.pager);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT the pages the pager keeps stay resumed and only
        // their user-visible hint changes, so the fragments' lifecycles do not follow the selected
        // page.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        int[] tabIds = {R.id.tab_net, R.id.tab_local};
        for (int i = 0; i < tabIds.length; i++) {
            final int page = i;
            findViewById(tabIds[i]).setOnClickListener(v -> pager.setCurrentItem(page));
            // Focus also switches pages, so moving focus onto a tab changes the page without a
            // click.
            findViewById(tabIds[i]).setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) pager.setCurrentItem(page);
            });
        }
        SharedPreferences prefs = getSharedPreferences("netdisk", MODE_PRIVATE);
        if (!prefs.getBoolean("guide_shown", false)) {
            // The flag is saved before the guide appears, so leaving before it is shown still
            // counts as shown.
            prefs.edit().putBoolean("guide_shown", true).apply();
            pager.post(() -> ((ImportFromNetFragment) tabs[0]).showGuide());
        }
    }

    public void showAccounts(List<CloudAccount> list) {
        // A null list and an empty list both show the no-account text.
        if (list == null || list.isEmpty()) {
            accounts.setText(R.string.cloud_no_account);
            return;
        }
        List<String> names = new ArrayList<>();
        for (CloudAccount account : list) names.add(account.getName());
        accounts.setText(TextUtils.join(", ", names));
    }

    public void showAccountInfo(AccountInfo info) {
        // A null info keeps the current text; any other value replaces whatever showAccounts
        // wrote.
        if (info != null) accounts.setText(info.getRealAccountName());
    }

    public void showPasswordDialog(final CloudFileItem item, final AccountSelectListener listener) {
        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The text is read when OK is pressed and may be empty; cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.cloud_input_password, item.getName()))
                .setView(password)
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onConfirm(item, password.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
