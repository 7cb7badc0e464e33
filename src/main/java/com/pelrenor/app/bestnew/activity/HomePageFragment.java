/*
 * Builds the home tab: one request fills a list of hot cities and a list of hot resorts, then
 * mHandler turns the cities into pages of an auto-advancing ViewPager with one dot per page and
 * loads resort images into nine fixed buttons. The fragment's lists are shared by the handler, the
 * pager adapter, the page listener and onClick, and each list keeps the server's order, so index i
 * of a list always pairs with page i, dot i or button i. Clicks open a search, a category screen
 * or a resort's detail screen.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseFragment;
import com.pelrenor.app.bestnew.models.AreaItem;
import com.pelrenor.app.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {

    private Activity mActivity;
    private Context mContext;
    ImageLoader mImageLoader = ImageLoader.getInstance();
    private EditText mEtSearch = null;
    private ImageView mSearchBtn = null;

    MyAdapter myAdapter = new MyAdapter();
    private ViewPager mHotCityListviewPager = null;
    private LinearLayout dotViewGroup = null;
    /**
     * OldItem is the dot currently marked focused, and onPageSelected moves the mark from it to
     * the new page.
     */
    private int OldItem = 0;
    private int CurItem = 0;
    CountDownTimer looperTimer = null;
    /**
     * Pages of the pager, rebuilt from hotCityList each time the home reply is handled; MyAdapter
     * reads its count and views from here.
     */
    ArrayList<View> list_ima = new ArrayList<View>();

    ArrayList<AreaItem> hotCityList = new ArrayList<AreaItem>();

    ArrayList<ImageButton> list_buttons = new ArrayList<ImageButton>();

    // 热门景点
    ArrayList<ImageButton> list_hotResortBtns = new ArrayList<ImageButton>();
    ArrayList<AreaItem> hotResortList = new ArrayList<AreaItem>();

    /**
     * Not read in this class; the handler only acts on what == 0.
     */
    protected static final int GUIUPDATEIDENTIFIER = 0x101;

    /**
     * Drawing happens here, after getFromServer's callback has filled hotCityList and
     * hotResortList, and not inside the callback itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has no screen to fill.
            if (msg.what == 0 && getActivity() != null) {
                // Pages are rebuilt from scratch, so a second reply replaces the first reply's
                // pages rather than adding to them.
                list_ima.clear();
                for (int i = 0; i < hotCityList.size(); i++) {
                    AreaItem hotCity = hotCityList.get(i);
                    View firstview = getActivity().getLayoutInflater().inflate(
                            R.layout.div_img, null);
                    ImageView firstimageView = (ImageView) firstview
                            .findViewById(R.id.top_iv);
                    firstimageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageLoader.displayImage(hotCity.getIcon(), firstimageView);
                    list_ima.add(firstview);
                }

                myAdapter.notifyDataSetChanged();
                // With no cities there are no dots to mark, and startLoopList is never called, so
                // the pager stays empty and still.
                if (hotCityList.size() > 0) {
                    adddian(hotCityList.size());
                    dotViewGroup.getChildAt(0).setBackgroundResource(
                            R.drawable.dot_focused);
                    startLoopList();
                }

                // 热门景点
                if (list_hotResortBtns.size() <= hotResortList.size() && list_hotResortBtns.size() > 0) {
                    for (int i = 0; i < list_hotResortBtns.size(); i++) {
                        AreaItem hotResort = hotResortList.get(i);
                        ImageButton hotResortBtn = list_hotResortBtns.get(i);
                        mImageLoader.displayImage(hotResort.getIcon(), hotResortBtn);
                    }
                }
            }
        };
    };


    @Override
    protected void initData() {
        try {
            getFromServer();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        // initEvent can only register buttons that initView has already added, so it does nothing
        // if initView has not yet run.
        for (int i = 0; i < list_buttons.size(); i++) {
            list_buttons.get(i).setOnClickListener(this);
        }
        //热门景区
        for (int i = 0; i < list_hotResortBtns.size(); i++) {
            list_hotResortBtns.get(i).setOnClickListener(this);
        }
    }

    @Override
    protected View initView() {
        View view = getInflater().inflate(R.layout.homepageframent, null);
        mActivity = getActivity();
        mSearchBtn = (ImageView) view.findViewById(R.id.home_search_jing_img);
        mSearchBtn.setOnClickListener(this);
        mEtSearch = (EditText) view.findViewById(R.id.home_search_jing_text);
        mEtSearch.setOnKeyListener(new SearchOnKeyListener());
        mHotCityListviewPager = (ViewPager) view.findViewById(R.id.hot_city_list);
        mHotCityListviewPager.setAdapter(myAdapter);
        mHotCityListviewPager.setOnPageChangeListener(new MyListener());
        dotViewGroup = (LinearLayout) view.findViewById(R.id.dian_viewGroup);

        // List order matters: list_buttons is matched to ids by onClick's switch, and
        // list_hotResortBtns by position to hotResortList.
        list_buttons.add((ImageButton) view.findViewById(R.id.button_0));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_1));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_2));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_3));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_4));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_5));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_6));
        list_buttons.add((ImageButton) view.findViewById(R.id.button_7));

        // 热门景区
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_0));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_1));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_2));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_3));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_4));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_5));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_6));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_7));
        list_hotResortBtns.add((ImageButton) view.findViewById(R.id.hot_resort_button_8));

        return view;
    }

    @Override
    protected void initTitleBar() {

    }

    private class SearchOnKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Fires on key release only, so one Enter press starts one search; returning false
            // still lets the EditText handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                jumpToSearchResultActivity();
            }
            return false;
        }

    }

    /**
     * 搜索，跳转到搜索结果页面
     */
    public void jumpToSearchResultActivity() {
        // The key is trimmed first, so input of only spaces gets the missing-key toast instead of
        // opening the result screen.
        String searchkey = mEtSearch.getText().toString().trim();
        if (StringUtil.isEmpty(searchkey)) {
            Toast.makeText(mActivity, R.string.tip_search_key_missing,
                    Toast.LENGTH_LONG).show();
        } else {
            Bundle mBundle = new Bundle();
            // HomeSearchResultActivity reads this same "searchkey" extra and will not send a
            // request if it is empty.
            mBundle.putString("searchkey", searchkey);
            forward(HomeSearchResultActivity.class, mBundle);
        }
    }

    /**
     * Returns "" for null and the string itself otherwise.
     */
    public String checkNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_search_jing_img) { // 搜索
            jumpToSearchResultActivity();
        } else {
            // A hot-resort button has no resort until the home reply has given one for it.
            if (list_hotResortBtns.indexOf(v) >= hotResortList.size()) {
                return;
            }
            // Category buttons set this and go to CityResortActivity with a "classification" name;
            // resort buttons leave it false and go to SearchResortDetailActivity with a numeric
            // "resortid".
            boolean jumpToCityResort = false;
            Bundle bundle = new Bundle();

            switch (v.getId()) {
                case R.id.button_0:
                    jumpToCityResort = true;
                    bundle.putString("classification", "国内");
                    break;
                case R.id.button_1:
                    jumpToCityResort = true;
                    bundle.putString("classification", "港澳台");
                    break;
                case R.id.button_2:
                    jumpToCityResort = true;
                    bundle.putString("classification", "日韩");
                    break;
                case R.id.button_3:
                    jumpToCityResort = true;
                    bundle.putString("classification", "东南亚");
                    break;
                case R.id.button_4:
                    jumpToCityResort = true;
                    bundle.putString("classification", "欧洲");
                    break;
                case R.id.button_5:
                    jumpToCityResort = true;
                    bundle.putString("classification", "美洲");
                    break;
                case R.id.button_6:
                    jumpToCityResort = true;
                    bundle.putString("classification", "大洋洲");
                    break;
                case R.id.button_7:
                    jumpToCityResort = true;
                    bundle.putString("classification", "非洲");
                    break;
                case R.id.hot_resort_button_0:
                    // Long.valueOf throws NumberFormatException if the item id is not a decimal
                    // number.
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(0).getItemId()));
                    break;
                case R.id.hot_resort_button_1:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(1).getItemId()));
                    break;
                case R.id.hot_resort_button_2:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(2).getItemId()));
                    break;
                case R.id.hot_resort_button_3:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(3).getItemId()));
                    break;
                case R.id.hot_resort_button_4:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(4).getItemId()));
                    break;
                case R.id.hot_resort_button_5:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(5).getItemId()));
                    break;
                case R.id.hot_resort_button_6:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(6).getItemId()));
                    break;
                case R.id.hot_resort_button_7:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(7).getItemId()));
                    break;
                case R.id.hot_resort_button_8:
                    bundle.putLong("resortid", Long.valueOf(hotResortList.get(8).getItemId()));
                    break;

            }

            // An id matching none of the switch cases also lands here with an empty bundle and
            // opens the resort detail screen.
            if (jumpToCityResort) {
                forward(CityResortActivity.class, bundle);
            } else {
                forward(SearchResortDetailActivity.class, bundle);
            }

        }
    }

    /**
     * Parses date as "yyyy-MM-dd HH:mm:ss" and logs its epoch milliseconds; if parsing fails, d
     * keeps the current time, and that time is logged instead.
     */
    public void getBefore15Time(String date) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        try {
            d = f.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long Time = (d.getTime());
        Log.e("time", Time + "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getFromServer() throws UnsupportedEncodingException {

        // Both lists are emptied before the request goes out, so until the reply comes onClick
        // treats every hot-resort button as having no resort.
        hotCityList.clear();
        hotResortList.clear();

        RequestParams param = new RequestParams();
        RequstClient
                .get("http://203.0.113.10:8080/pelrenor/main/lt_home", param, new LoadResponseLoginouthandler(
                        mActivity, new LoadDatahandler(mActivity) {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);

                        Log.e("nxw", data);
                        try {
                            JSONObject jsonObj = new JSONObject(data);
                            // A reply whose success is not 1, or that has no data object, still
                            // reaches mHandler, which then shows no pages and leaves the resort
                            // images as they were.
                            if (jsonObj.optInt("success") == 1) {
                                JSONObject dataObj = jsonObj
                                        .optJSONObject("data");
                                if (dataObj != null) {

                                    JSONArray hotCityArrObj = dataObj
                                            .optJSONArray("hotCity");

                                    // If "hotCity" is missing, optJSONArray gives null and
                                    // length() throws; the catch below then skips the handler
                                    // message, and the cities parsed so far stay in the list
                                    // unshown.
                                    for (int i = 0; i < hotCityArrObj.length(); i++) {
                                        JSONObject hotCityObj = hotCityArrObj
                                                .getJSONObject(i);
                                        AreaItem hotCity = AreaItem.initWithAttributes(hotCityObj);
                                        hotCityList.add(hotCity);
                                    }

                                    // 热门景区
                                    JSONArray hotResortArrObj = dataObj
                                            .optJSONArray("hotResort");

                                    for (int i = 0; i < hotResortArrObj.length(); i++) {
                                        JSONObject hotResortObj = hotResortArrObj
                                                .getJSONObject(i);
                                        AreaItem hotResort = AreaItem.initWithAttributes(hotResortObj);
                                        hotResortList.add(hotResort);
                                    }

                                }
                            }

                            // Sent only after both arrays are parsed, so the handler sees both
                            // lists complete.
                            mHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        super.onFailure(error, message);
                        Toast.makeText(mActivity, "error=" + error,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                }));

    }

    public void startLoopList() {
        // Cancelling the old timer before making a new one keeps a second reply from running two
        // timers and advancing pages twice per tick.
        if (looperTimer != null) {
            looperTimer.cancel();
        }
        // A 4000 ms tick for 9,000,000 ms gives 2,250 advances, about two and a half hours;
        // onFinish is empty, so the carousel then stops until startLoopList runs again.
        looperTimer = new CountDownTimer(9000000, 4000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int count = list_ima.size();
                // A single page has nowhere to move, so the timer only advances the pager when
                // there are at least two pages.
                if (count > 1) {
                    int index = mHotCityListviewPager.getCurrentItem();
                    // Wraps from the last page to the first: with three pages, page 2 advances to
                    // (2 + 1) % 3 = 0.
                    index = (index + 1) % count;
                    mHotCityListviewPager.setCurrentItem(index, true);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        looperTimer.start();
    }

    private void adddian(int count) {
        // Old dots are removed first so that the dot count always equals the current page count,
        // not the sum over replies.
        dotViewGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.dot_normal);
            // Each dot is 10 by 10 pixels, with a 20-pixel gap on its left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    10, 10);
            params.leftMargin = 20;
            imageView.setLayoutParams(params);
            dotViewGroup.addView(imageView);
        }
    }

    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            CurItem = position;
            // The dot mark moves only for a position that has a dot; the old dot is reset after
            // the new one is set, so exactly one stays focused.
            if (CurItem != OldItem && CurItem >= 0
                    && CurItem < dotViewGroup.getChildCount()) {
                dotViewGroup.getChildAt(CurItem).setBackgroundResource(
                        R.drawable.dot_focused);
                dotViewGroup.getChildAt(OldItem).setBackgroundResource(
                        R.drawable.dot_normal);
                OldItem = CurItem;
            }

            // A position below zero is moved to the last page and one past the end to the first,
            // both without animation.
            if (position < 0) {
                int i = list_ima.size() - 1;
                mHotCityListviewPager.setCurrentItem(i, false);
            } else if (position >= list_ima.size()) {
                mHotCityListviewPager.setCurrentItem(0, false);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * Pages are the shared views in list_ima, returned as their own key objects, so
     * isViewFromObject is a plain identity check.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Equal to the number of hot cities from the last handled reply, so every position the
            // pager asks for is already in range.
            return list_ima.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(list_ima.get(position
                    % list_ima.size()));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // With getCount equal to list_ima.size(), position % size is the position itself: page
            // 2 of 5 is list_ima.get(2).
            View view = list_ima.get(position % list_ima.size());
            ((ViewPager) container).addView(view, 0);
            return view;
        }
    }
}
