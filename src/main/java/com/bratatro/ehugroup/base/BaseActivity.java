package com.bratatro.ehugroup.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bratatro.ehugroup.R;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the screens: sets the layout of getLayoutRes() (0: none, the subclass sets its own), then
 * init() runs the immersion bar, initView() and initAction(). Written in Java so that both call
 * forms of the subclasses work: toolbar / getToolbar(), isUseImmersionBar = / setUseImmersionBar().
 */
public class BaseActivity extends SupportActivity {

    private boolean useImmersionBar = true;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set before init(): subclasses look views up in init() before calling super.init()
        if (getLayoutRes() != 0) setContentView(getLayoutRes());
        init(savedInstanceState);
    }

    public int getLayoutRes() {
        return 0;
    }

    public void init(@Nullable Bundle savedInstanceState) {
        if (useImmersionBar) initImmersionBar();
        initView();
        initAction();
    }

    public void initView() {
    }

    public void initAction() {
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .statusBarDarkFont(true, 0.16f)
                .init();
    }

    public boolean isUseImmersionBar() {
        return useImmersionBar;
    }

    /** false: the subclass sets the bar up itself, before super.init(). */
    public void setUseImmersionBar(boolean useImmersionBar) {
        this.useImmersionBar = useImmersionBar;
    }

    /**
     * Makes the layout's R.id.toolbar the action bar (so options menus show in it), with the title
     * in its R.id.tv_title when it has one, and a back arrow that closes the screen.
     */
    public void initToolbar(String title) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) return;
        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        if (tvTitle != null) tvTitle.setText(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(tvTitle == null);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // after setSupportActionBar, which routes the arrow to onOptionsItemSelected: several
        // screens take every menu call for their one item
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing()) progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /** Registers this screen's @Subscribe methods on the default EventBus; safe to call again. */
    public void registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    public void unRegisterEvent() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        unRegisterEvent();
        super.onDestroy();
    }
}
