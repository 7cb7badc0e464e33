/*
 * Shows an order's title and price, taken from the arguments, and lets the user save it. The back
 * arrow returns to the resort detail page. The save button shows a confirmation toast and moves on
 * to a detail page. Both rebuild their arguments from the same areaid, resortid and areaname
 * captured when the view is created.
 */
package com.pelrenor.app.fragment.resort;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;

public class ResortPayFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_pay, container, false);

        // getArguments() must be non-null. Missing longs read as 0 and missing strings as null.
        // The values are final so the click listeners below can capture them.
        final long areaid = getArguments().getLong("areaid");
        final long resortid = getArguments().getLong("resortid");
        final String areaname = getArguments().getString("areaname");
        final String price = getArguments().getString("price");
        final String title = getArguments().getString("title");

        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ResortDetailFragment();

                // Only the ids and the area name go back; price and title are not passed on.
                Bundle bundle = new Bundle();
                bundle.putLong("areaid", areaid);
                bundle.putLong("resortid", resortid);
                bundle.putString("areaname",areaname);
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                // 用资源Fragment替换resort_content_frame中的内容
                fragmentManager.beginTransaction().replace(R.id.resort_content_frame, fragment).commit();
            }
        });

        TextView ordername = (TextView) view.findViewById(R.id.ordername);
        // A null title or price is concatenated as the text null after its label.
        ordername.setText("订单名称:"+title);
        TextView orderprice = (TextView) view.findViewById(R.id.orderprice);
        orderprice.setText("订单价格:"+price);

        Button button = (Button) view.findViewById(R.id.btn_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the toast, goes to the area detail for areaid, or back to the resort
                // detail when it came without an area (areaid 0, e.g. from a search). Neither
                // transaction here is added to the back stack.
                Toast.makeText(getActivity(),"订单保存成功!", Toast.LENGTH_LONG).show();
                Fragment fragment = areaid == 0 ? new ResortDetailFragment() : new AreaDetailFragment();

                Bundle bundle = new Bundle();
                // The same three values go to either target page.
                bundle.putLong("areaid", areaid);
                bundle.putLong("resortid", resortid);
                bundle.putString("areaname", areaname);
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                // 用区域Fragment替换resort_content_frame中的内容
                fragmentManager.beginTransaction().replace(R.id.resort_content_frame, fragment).commit();

            }
        });
        return view;
    }
}
