/*
 * Hosts the main screen as four fragment tabs and coordinates what runs when the user switches
 * between them. initView builds each tab from parallel arrays of fragment classes, icons and
 * labels, attaches a badge to each icon, and installs a tab-change listener. The listener stops
 * the gather timer and location updates, then shifts the two shared map views and restarts
 * location and the timer depending on the tab chosen. State shared with other screens goes through
 * MyApplication and SystemConst, including the tab host itself and a pending tab index consumed in
 * onResume.
 */
package com.pelrenor.app.bestnew.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.pelrenor.app.R;
import com.pelrenor.app.base.common.AppManager;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.ui.FragmentTabHost;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.base.util.WaitingView;
import com.pelrenor.app.base.widget.ActivityStackControlUtil;
import com.pelrenor.app.base.widget.BadgeView;
import com.pelrenor.app.base.widget.Layout2Draw;
import com.pelrenor.app.common.GlobalData;

/**
 * 程序主桌面Activity
 *
 */
public class MainUserTabActivity extends FragmentActivity {

    /**
     * Indexed together with mImageViewArray and mTextviewArray, so all three must keep the same
     * order and length.
     */
    private Class<?> fragmentArray[] = {HomePageFragment.class,
            TourGuidePageFragment.class, GatherPageFragment.class,
            PersonPageFragment.class};

    private int mImageViewArray[] = {R.drawable.tab_1_btn,
            R.drawable.tab_2_btn, R.drawable.tab_3_btn, R.drawable.tab_4_btn};

    /**
     * Labels double as tab ids, which the tab-change listener compares against to tell tabs apart.
     */
    private String mTextviewArray[] = {"首页", "导游", "集合", "个人"};

    private LayoutInflater layoutInflater;

    private FragmentManager fManager;

    public FragmentTabHost mTabHost;

    private int currentTab;

    /**
     * Filled by getTabItemView for each tab index; increment and decrement rely on the entry for
     * their index already existing.
     */
    private BadgeView[] badegView = new BadgeView[5];

    private Bundle bundle;

    private MyApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_usetab_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Callers can choose the opening tab with the tab_index extra; it defaults to the first
        // tab.
        currentTab = getIntent().getIntExtra("tab_index", 0);

        if (mApp == null) {
            mApp = MyApplication.getInstance();
        }

        // mApp must be set before initView, because getTabItemView reads its login flag.
        initView();

        fManager = getSupportFragmentManager();
        // Published so other screens can switch tabs through the application object.
        mApp.mTabHost = mTabHost;
    }

    // 初始化组件
    private void initView() {

        layoutInflater = LayoutInflater.from(this);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        int count = fragmentArray.length;
        // Must run before addTab; fragments are placed into the realtabcontent container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < count; i++) {

            // 为每一个Tab按钮设置图标、文字和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemView(i));

            mTabHost.addTab(tabSpec, fragmentArray[i], null);

            // 设置Tab按钮的背景
            mTabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.home_tab_bg_selector);
        }

        // Set before the listener is attached, so the initial selection does not trigger the
        // location and timer logic.
        mTabHost.setCurrentTab(currentTab);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every switch first stops the gather timer and location updates, then only the
                // guide and gather tabs restart what they need.
                if (!StringUtils.isEmpty(tabId)) {
                    if (mApp != null && mApp.mGatherPageFragment != null) {
                        mApp.mGatherPageFragment.stopTimer();
                    }

                    if (mApp != null) {
                        GlobalData.stopLocation();
                    }

                    // Guide tab: its map is placed at x=0 and the gather map shifted to x=10000,
                    // so the two shared maps swap positions instead of being recreated.
                    if (tabId.equalsIgnoreCase(mTextviewArray[1])) {
                        if (mApp != null && mApp.mBaiduMapViewOfTourGuide != null) {
                            mApp.mBaiduMapViewOfTourGuide.getMapView().setX(0);
                        }
                        if (mApp != null && mApp.mBaiduMapViewOfGather != null) {
                            mApp.mBaiduMapViewOfGather.getMapView().setX(10000);
                        }
                        if (mApp != null) {
                            GlobalData.startLocation(true);
                        }
                    }

                    // Gather tab: the opposite arrangement, plus the gather timer restarts and
                    // location starts with false instead of true.
                    if (tabId.equalsIgnoreCase(mTextviewArray[2])) {
                        if (mApp != null && mApp.mBaiduMapViewOfTourGuide != null) {
                            mApp.mBaiduMapViewOfTourGuide.getMapView()
                                    .setX(10000);
                        }
                        if (mApp != null && mApp.mBaiduMapViewOfGather != null) {
                            mApp.mBaiduMapViewOfGather.getMapView().setX(0);
                        }

                        if (mApp != null
                                && mApp.mGatherPageFragment != null) {
                            mApp.mGatherPageFragment.startTimer();
                        }

                        if (mApp != null) {
                            GlobalData.startLocation(false);
                        }

                    }

                }

            }
        });

    }

    /**
     * 给Tab按钮设置图标和文字
     */
    @SuppressLint("NewApi")
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        // The fourth tab swaps its icon for a drawn marker showing SystemConst.count when that
        // count is nonzero and the user is logged in.
        if (index == 3 && SystemConst.count != 0 && mApp.isLogin) {
            imageView.setBackground(Layout2Draw.getMarker(this,
                    SystemConst.count));
        } else {
            imageView.setBackgroundResource(mImageViewArray[index]);
        }

        TextView textView = (TextView) view.findViewById(R.id.textview_tab);

        textView.setText(mTextviewArray[index]);

        badegView[index] = new BadgeView(this, imageView);

        badegView[index].setText("8");

        badegView[index].setBadgeMargin(0, 0);

        badegView[index].setTextSize(12);
        return view;
    }

    private long exitTime = 0;
    private final int EXIT_APP = 1;
    private final int EXIT_FIRST_SORT = 2;
    private int[] type = new int[]{EXIT_APP, EXIT_FIRST_SORT};

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WaitingView.stopProgressDialog();
            final long currentTime = System.currentTimeMillis();
            // Two back presses within 3000 ms exit: a press at 10000 ms after a last press at 0
            // only shows the toast and records 10000, a press at 11500 then terminates.
            if ((currentTime - exitTime) > 3000) {
                Toast.makeText(this,
                        "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();

                exitTime = currentTime;
                // Returning true consumes the first press so the activity is not closed by the
                // default handling.
                return true;
            } else {
                AppManager appManager = new AppManager();
                appManager.onTerminate();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void replaceCurrentTab(int tabIndex) {
        // Pops one fragment back-stack entry while the stack is deeper than tabIndex, otherwise
        // switches tabs; with 2 entries and tabIndex 1 it pops.
        if (fManager.getBackStackEntryCount() > tabIndex) {
            fManager.popBackStack();
        } else {
            mTabHost.setCurrentTab(tabIndex);
        }
    }

    public void increment(int index) {
        increment(index, 1);
    }

    public void increment(int index, int value) {
        // The badge's returned count decides visibility: 0 hides the badge, anything else makes
        // sure it is shown.
        int increment = badegView[index].increment(value);
        if (increment == 0) {
            if (badegView[index].isShown()) {
                badegView[index].hide();
            }
        } else {
            if (!badegView[index].isShown()) {
                badegView[index].show();
            }
        }
    }

    public void decrement(int index) {
        decrement(index, 1);
    }

    public void decrement(int index, int value) {
        // Reuses increment with the negated value, so the same hide-at-zero rule applies.
        increment(index, -value);
    }

    public void replaceCurrentTab(int tabIndex, Bundle bundle) {
        mTabHost.setCurrentTab(tabIndex);
        // The bundle is kept here for the newly selected tab to read through getBundle.
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    /**
     * Refreshes the fourth tab's icon using the same rule as getTabItemView, so changes to the
     * count or login show up on resume.
     */
    public void changeTab() {
        ImageView imageView = (ImageView) mTabHost.getTabWidget()
                .getChildAt(3).findViewById(R.id.imageview);

        if (SystemConst.count != 0 && mApp.isLogin) {
            imageView.setBackgroundDrawable(Layout2Draw.getMarker(this,
                    SystemConst.count));
        } else {
            imageView.setBackgroundResource(mImageViewArray[3]);
        }
    }

    @Override
    public void onResume() {
        // A tab requested through SystemConst.index is applied once, then reset to -1 so it does
        // not repeat on the next resume.
        if (SystemConst.index != -1) {
            mTabHost.setCurrentTab(SystemConst.index);
        }
        SystemConst.index = -1;
        changeTab();
        super.onResume();
    }

}
