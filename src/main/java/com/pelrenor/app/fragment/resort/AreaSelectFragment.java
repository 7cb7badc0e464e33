/*
 * Lists the sub-areas of one area and lets the user pick one. The areaid argument is read before a
 * worker thread requests the list for that id. The worker posts one message per sub-area, or a
 * single what 0 message when there are none or the reply is unusable. The Handler appends each
 * sub-area to the list adapter and closes the loading dialog. Choosing a row or pressing back
 * replaces the content frame with an area detail page, for the chosen sub-area or for the area
 * this page was opened with.
 */
package com.pelrenor.app.fragment.resort;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.common.HttpClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSelectFragment extends Fragment {

    public static final String TAG = "AreaSelectFragment";
    private ProgressDialog progressDialog;
    private AreaListAdapter adapter;
    /**
     * Copied from the arguments before the worker starts, because the worker reads it to build its
     * request.
     */
    private long areaid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_area_select, container, false);

        // Cancelled by the first handler message of either code, or dismissed with the view.
        progressDialog = ProgressDialog.show(getActivity(), null, "加载中，请耐心等待......");

        //返回上级界面
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the detail page of the area this list was opened for, from this
                // fragment's own arguments. The replace adds no back-stack entry.
                Fragment fragment = new AreaDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putLong("areaid", getArguments().getLong("areaid"));
                bundle.putString("areaname", getArguments().getString("areaname"));
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.resort_content_frame, fragment).commit();
            }
        });

        adapter = new AreaListAdapter(getActivity());
        // getArguments() must be non-null here, and a missing areaid reads as 0. This must run
        // before start() below, since the runnable reads the field.
        areaid = getArguments().getLong("areaid");
        Thread areaListThread = new Thread(new AreaListRunnable());
        areaListThread.start();

        ListView areaList = (ListView) view.findViewById(R.id.arealist);
        areaList.setAdapter(adapter);
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                JSONObject object = adapter.getItem(position);
                try {
                    Fragment fragment = new AreaDetailFragment();

                    Bundle bundle = new Bundle();
                    // A sub-area missing id or name throws, and the tap only prints the trace.
                    bundle.putLong("areaid", object.getLong("id"));
                    bundle.putString("areaname", object.getString("name"));
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getFragmentManager();
                    // No back-stack entry is added for this list when the detail page replaces it.
                    fragmentManager.beginTransaction().replace(R.id.resort_content_frame, fragment).commit();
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
     * what 0 means the server returned no sub-areas, or no list, and only closes the dialog. what 1
     * appends one area.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    progressDialog.cancel();
                    break;
                case 1:
                    progressDialog.cancel();
                    JSONObject area = (JSONObject) msg.obj;
                    adapter.add(area);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One row per sub-area, showing only its name, in arrival order.
     */
    class AreaListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        private List<JSONObject> areaList = new ArrayList<JSONObject>();

        public AreaListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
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
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.item_area_select, parent, false);

            JSONObject area = getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.areaname);

            try {
                // A missing name leaves the row's text as inflated.
                textView.setText(area.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        public void add(JSONObject area) {
            areaList.add(area);
        }
    }

    class AreaListRunnable implements Runnable {

        @Override
        public void run() {
            // The areaid is appended to the request path, so each parent area gets its own list.
            String areaJson = HttpClientManager.httpGet("http://203.0.113.10:8080/pelrenor/area/" + areaid);
            try {
                if (areaJson == null) {
                    throw new JSONException("no reply");
                }
                JSONArray areaArray = new JSONArray(areaJson);
                // An empty array still sends what 0, so the dialog closes even with nothing to
                // list.
                if (areaArray.length() == 0) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    // Example: three sub-areas give three what 1 messages, handled in order, and
                    // the first one closes the dialog.
                    for (int i = 0; i < areaArray.length(); i++) {
                        Message msg = Message.obtain();
                        msg.obj = areaArray.getJSONObject(i);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                // Not a JSON array, or no body (null when the request fails): the dialog closes.
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }
        }
    }
}
