/*
 * Shows a paged list of resorts that match the "searchkey" extra, fetched ten at a time from the
 * resort search service. search() sends the request for pageIndex; its callback either replaces
 * pes or adds to it, depending on isLoadMore, and estimates totalPage from the size of the page.
 * It then hands off to mHandler, which swaps the list for an empty-result view, turns pull-to-load
 * on or off and stops the refresh indicators. Pull-down refresh restarts at page 1, load-more asks
 * for the next page, and a tap opens the resort detail screen.
 */
package com.pelrenor.app.bestnew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.widget.ListViewXML;
import com.pelrenor.app.bestnew.models.CityResortItem;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/*景区搜索结果列表*/
public class HomeSearchResultActivity extends BaseActivity implements
        View.OnKeyListener, AdapterView.OnItemClickListener,
        ListViewXML.IXListViewListener {

    /**
     * Only ever pageIndex or pageIndex + 1, since each reply either ends the paging or allows one
     * more page.
     */
    private int totalPage = 1;
    private int pageIndex = 1;
    /**
     * True while a load-more request is pending, so that its reply adds to pes instead of
     * replacing it; the handler sets it back to false only when pes has items.
     */
    private boolean isLoadMore;

    private ListViewXML lv;
    private List<CityResortItem> pes;
    private HomeSearchResultItemAdapter adapter;

    private ImageView left_btn;
    private TextView right_btn;
    private String key;
    private LinearLayout ll_content;
    private LinearLayout ll_null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                UsualAffect.exitAct(this);
                break;
            // Empties the shown results on the spot without sending a new request.
            case R.id.right_btn:
                pes.clear();
                adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    public void onBackPressed() {
        UsualAffect.exitAct(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With an empty pes the adapter is not handed the list again, and isLoadMore stays as
            // it was.
            if (pes.size() > 0) {
                adapter.setPes(pes);
                adapter.notifyDataSetChanged();
                isLoadMore = false;
            }
            ll_null.setVisibility(pes.isEmpty() ? View.VISIBLE : View.GONE);
            ll_content.setVisibility(pes.isEmpty() ? View.GONE : View.VISIBLE);
            // Example: page 1 returns 10 items, so totalPage is 2 and pull-to-load is on; page 2
            // returns 4, so totalPage stays 2 and pull-to-load turns off.
            if (pageIndex == totalPage) {// 当前页等于总页数，不允许上拉加载
                lv.setPullLoadEnable(false);
            } else {
                lv.setPullLoadEnable(true);
            }
            lv.setXListViewListener(HomeSearchResultActivity.this);
            lv.setOnItemClickListener(HomeSearchResultActivity.this);
            refreshStop();
        }
    };


    @Override
    protected void initView() {
        setContentView(R.layout.home_search_result);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        lv = (ListViewXML) findViewById(R.id.lishijilu_listview);
        ll_content = (LinearLayout) findViewById(R.id.ll_search_content);
        ll_null = (LinearLayout) findViewById(R.id.ll_search_null);
        right_btn = (TextView) findViewById(R.id.right_btn);
        /** 搜索关键词 */
        key = getIntent().getStringExtra("searchkey");
        // The request starts here, from the extra read above; its reply fills pes, creating the
        // list if it is still null.
        search();
    }

    @Override
    protected void initData() {
        if (pes == null) {
            pes = new ArrayList<CityResortItem>();
        }

        adapter = new HomeSearchResultItemAdapter(this, pes);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setXListViewListener(this);
    }

    @Override
    protected void initEvent() {
        left_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    private void search() {
        // A missing or blank key sends no request, so mHandler never runs and no refresh is
        // stopped.
        if (null == key || key.trim().length() == 0) {
        } else {

            RequestParams param = new RequestParams();
            param.put("key", key);
            param.put("itemclass", String.valueOf(1));
            param.put("pageNum", pageIndex + "");
            // pageSize must stay at 10 to match the full-page test that sets totalPage below.
            param.put("pageSize", "10");
            RequstClient
                    .get("http://203.0.113.10:8080/pelrenor/resort/search/class?", param, new LoadResponseLoginouthandler(
                            mAct, new LoadDatahandler(mAct) {

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(String data) {
                            super.onSuccess(data);

                            Log.e("nxw", data);

                            try {
                                if (pes == null) {
                                    pes = new ArrayList<CityResortItem>();
                                } else {
                                    if (isLoadMore == false) {
                                        pes.clear();
                                    }
                                }
                                // The reply must be a bare JSON array of resorts; any other body
                                // goes to the catch.
                                JSONArray jArray = new JSONArray(data);
                                // A full page means there may be another.
                                totalPage = (jArray.length() == 10) ? pageIndex + 1 : pageIndex;
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject o = jArray.getJSONObject(i);
                                    CityResortItem p = CityResortItem.initWithAttributes(o);
                                    pes.add(p);
                                }

                                adapter.setPes(pes);
                                adapter.notifyDataSetChanged();
                                mHandler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that is no list still ends the refresh, and the list
                                // shows what is left of it.
                                adapter.notifyDataSetChanged();
                                mHandler.sendEmptyMessage(0);
                            }
                        }


                        @Override
                        public void onFailure(String error, String message) {
                            super.onFailure(error, message);
                            Toast.makeText(mAct, "error=" + error,
                                    Toast.LENGTH_SHORT).show();
                            refreshStop();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                    }));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count one above pes indexes: position 1 is pes.get(0), and with 10 items,
        // position 11 asks for more items.
        if (position >= pes.size() + 1) {
            onLoadMore();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("resortid", pes.get(position - 1).getItemId());
            // Both puts use the key "resortid", so the long written here replaces the string
            // written just before.
            bundle.putLong("resortid", Long.valueOf(pes.get(position - 1).getItemId()));
            UsualAffect.forward(this, SearchResortDetailActivity.class,
                    bundle);
        }

    }

    @Override
    public void onRefresh() {
        // Cleared at once, so the list is empty until the reply for page 1 comes.
        pes.clear();
        pageIndex = 1;
        search();
    }

    @Override
    public void onLoadMore() {
        // If no further page is known, pageIndex stays put and the same page is requested again.
        if (totalPage > pageIndex) {
            pageIndex++;
            isLoadMore = true;
            showToast("加载更多！");
        }
        search();
    }

    /**
     * Called on both success and failure, so the pull indicators never stay spinning; the refresh
     * time shown is the local time of the last reply.
     */
    private void refreshStop() {
        lv.stopRefresh();
        lv.stopLoadMore();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormat.format(new Date());
        lv.setRefreshTime(date);
    }
}
