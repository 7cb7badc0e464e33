/*
 * Shows a set of areas in a grid. A worker thread fetches a JSON array of areas over HTTP and
 * hands it to a Handler, which fills the grid's adapter and closes the loading dialog. The first
 * message carries up to three areas at once, and each later area arrives in its own message. Cells
 * are filled from each area's name, describe and icon fields, and icons load through an
 * ImageFetcher with a cache set up here. Tapping a cell replaces the content frame with that
 * area's detail page, the search box opens a results screen, and the back arrow starts the home
 * screen.
 */
package com.pelrenor.app.fragment.resort;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.activity.HomeActivity;
import com.pelrenor.app.activity.SearchResultActivity;
import com.pelrenor.app.common.BitmapManager;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.ImageCache;
import com.pelrenor.app.common.ImageFetcher;
import com.pelrenor.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListFragment extends Fragment {

    public static final String TAG = "AreaListFragment";

    private static final String IMAGE_CACHE_DIR = "thumbs";
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Created in onCreateView before the adapter exists, since getView loads every non-empty icon
     * through it.
     */
    private ImageFetcher mImageFetcher;

    private EditText mEtSearch = null;
    private ProgressDialog progressDialog;
    /**
     * Assigned before the worker thread starts, because the handler writes every fetched area into
     * it.
     */
    private AreaListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImageThumbSize = 300;
        mImageThumbSpacing = 1;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // The cache is attached through the activity's fragment manager before any cell asks for
        // an image.
        mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resport_area_list, container, false);

        //顶部栏拦截所有触摸事件
        LinearLayout top_bar = (LinearLayout) view.findViewById(R.id.top_bar);
        top_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true consumes every touch on the top bar, so none reaches the views
                // beneath it.
                return true;
            }
        });

        mEtSearch = (EditText) view.findViewById(R.id.at_searchkey_province);
        // 加载自定义字体
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/zhsrxj.TTF");
        mEtSearch.setTypeface(customFont);
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                // The key is trimmed before the check, so a key of only spaces shows the
                // missing-key tip instead of opening a search. Only the key's release acts.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String searchkey = mEtSearch.getText().toString().trim();
                    if (StringUtil.isEmpty(searchkey)) {
                        Toast.makeText(getActivity(),
                                R.string.tip_search_key_missing,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                        intent.putExtra("searchkey", searchkey);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling of every key, Enter included.
                return false;
            }
        });

        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts HomeActivity. Nothing here finishes the current activity.
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }
        });

        // Shown before the fetch starts. The handler cancels it on its first message, and
        // onDestroyView dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, "加载中，请耐心等待......");

        adapter = new AreaListAdapter(getActivity());
        // The fetch runs off the calling thread. It relies on adapter being assigned above and
        // posts its results through handler.
        Thread areaListThread = new Thread(new AreaListRunnable());
        areaListThread.start();

        GridView gridView = (GridView) view.findViewById(R.id.area);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the adapter's list directly, in the order the areas arrived.
                JSONObject jsonObject = adapter.getItem(position);
                try {
                    //添加资源详情界面
                    long areaid = jsonObject.getLong("id");
                    String areaname = jsonObject.getString("name");

                    Fragment fragment = new AreaDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("areaid", areaid);
                    bundle.putString("areaname", areaname);
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    // addToBackStack(null) keeps this grid on the back stack beneath the detail
                    // page.
                    fragmentManager.beginTransaction().replace(R.id.resort_content_frame, fragment).addToBackStack(null).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog goes with the page; a later message's cancel then changes nothing.
        progressDialog.dismiss();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment.
     * handleMessage therefore runs there and may touch the adapter and dialog, while the worker
     * thread only sends messages.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 carries a JSONArray holding the first batch, and what 1 carries a single
            // JSONObject. Other codes are ignored.
            switch (msg.what) {
                case 1:
                    // Every message cancels the dialog; after the first, the call has no further
                    // effect.
                    progressDialog.cancel();
                    JSONObject area = (JSONObject) msg.obj;
                    adapter.add(area);
                    // Each message refreshes the grid, so areas appear as they arrive.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    progressDialog.cancel();
                    JSONArray areaList = (JSONArray) msg.obj;
                    adapter.addList(areaList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the areas as JSONObjects in arrival order, and positions map straight onto that list.
     */
    class AreaListAdapter extends BaseAdapter {

        /**
         * Number of getView calls in a row for position 0.
         */
        private int mCount = 0;

        private Context context;
        private LayoutInflater inflater;

        private List<JSONObject> areaList = new ArrayList<JSONObject>();

        private BitmapManager bmpManager;

        public AreaListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                    getActivity().getResources(), R.drawable.default_image));
        }

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Example: three position-0 calls in a row give mCount 1, 2 and 3. A following call
            // for position 4 sets it back to 0.
            if (position == 0) {
                mCount++;
            } else {
                mCount = 0;
            }

            // A cell is built when mCount <= 1. Repeats of a run of position-0 calls return
            // convertView as passed in only when it is the cell built for that area (its tag); a
            // missing or recycled view is built anew.
            if (mCount <= 1 || convertView == null || convertView.getTag() != getItem(position)) {
                convertView = inflater.inflate(R.layout.item_area, parent, false);
                JSONObject area = getItem(position);
                // The tag ties the view to this exact area object, which the identity check above
                // compares against on later calls.
                convertView.setTag(area);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imagetextview);
                TextView textView = (TextView) convertView.findViewById(R.id.imagetext);
                TextView imagedescribeView = (TextView) convertView.findViewById(R.id.imagedescribe);

                try {
                    // icon is read first, so a missing icon key throws before name or describe are
                    // set, and the cell stays as inflated.
                    String icon = area.getString("icon");
                    textView.setText(area.getString("name"));
                    String describe = area.getString("describe");
                    // An empty describe leaves the description view as the layout inflated it.
                    if (!StringUtil.isEmpty(describe)) {
                        imagedescribeView.setText(describe);
                    }
                    // An empty icon shows the bundled hunan drawable instead of fetching.
                    if (StringUtil.isEmpty(icon)) {
                        imageView.setImageResource(R.drawable.hunan);
                    } else {
                        mImageFetcher.loadImage(icon, imageView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void add(JSONObject area) {
            areaList.add(area);
        }

        /**
         * An element that is not a JSON object is skipped with a printed trace, and the remaining
         * elements are still added.
         */
        public void addList(JSONArray areaArray) {
            for (int i = 0; i < areaArray.length(); i++) {
                try {
                    JSONObject area = areaArray.getJSONObject(i);
                    areaList.add(area);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class AreaListRunnable implements Runnable {

        @Override
        public void run() {
            String areaJson = HttpClientManager.httpGet("http://203.0.113.10:8080/pelrenor/area/0");
            try {
                if (areaJson == null) {
                    // A null reply is turned into a JSONException so it takes the same catch path
                    // as a body that fails to parse.
                    throw new JSONException("no reply");
                }
                JSONArray areaArray = new JSONArray(areaJson);
                // Example: with 5 areas, one what 2 message holds areas 0 to 2, then two what 1
                // messages carry areas 3 and 4. With 2 areas only the what 2 message is sent. With
                // 0 areas it carries an empty array, and its handling still cancels the dialog.
                JSONArray areaArray_first = new JSONArray();
                //拼装第一段数据
                for (int i = 0; i < 3 && i < areaArray.length(); i++) {
                    areaArray_first.put(areaArray.getJSONObject(i));
                }
                Message msg = Message.obtain();
                msg.obj = areaArray_first;
                msg.what = 2;
                handler.sendMessage(msg);

                // Messages are queued in order, so areas reach the grid in the reply's order. A
                // bad element here ends the loop, and messages already sent stay delivered.
                for (int i = 3; i < areaArray.length(); i++) {
                    Message msg2 = Message.obtain();
                    msg2.obj = areaArray.getJSONObject(i);
                    msg2.what = 1;
                    handler.sendMessage(msg2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.cancel();
            }
        }
    }
}
