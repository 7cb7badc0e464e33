/*
 * Shows an order's title and price from the arguments and offers two ways off the page. Both
 * replace guide_content_frame without using the back stack. The back arrow rebuilds
 * GuideDetailFragment for the same area and resort. The save button shows a toast and returns to
 * GuideMapFragment for the area.
 */
package com.pelrenor.app.fragment.guide;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;

public class GuidePayFragment extends Fragment{

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_pay, container, false);
		
		// These are final so the click listeners can capture them. price and title are read only
		// once, for the labels below.
		final long areaid = getArguments().getLong("areaid");
		final long resortid = getArguments().getLong("resortid");
		final String areaname = getArguments().getString("areaname");
		String price=getArguments().getString("price");
		String title=getArguments().getString("title");
		
		//返回上一页面
		ImageView back_img=(ImageView) view.findViewById(R.id.back);
		back_img.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// The detail page is rebuilt from the saved ids rather than popped, because this
				// transaction keeps nothing on the back stack.
				Fragment  fragment = new GuideDetailFragment();
				Bundle param = new Bundle();
				param.putLong("areaid", areaid);
				param.putLong("resortid", resortid);
				param.putString("areaname",areaname);
				fragment.setArguments(param);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.guide_content_frame, fragment)
				.commit();
				
			}
			
		});
		
		
		TextView ordername=(TextView) view.findViewById(R.id.ordername);
		// A missing title or price comes back from getString as null, and the string concatenation
		// then shows the text null after the label.
		ordername.setText("订单名称:"+title);
		
		
		TextView orderprice=(TextView) view.findViewById(R.id.orderprice);
		orderprice.setText("订单价格:"+price);
		
		Button button=(Button) view.findViewById(R.id.btn_save);
		button.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				Toast toast=Toast.makeText(getActivity(), "订单保存成功!", Toast.LENGTH_LONG);
				
				toast.show();
				
				//保存成功到guideMapFragment页面
				Fragment  fragment = new GuideMapFragment();
				Bundle param = new Bundle();
				param.putLong("areaid", areaid);
				param.putString("areaname", areaname);
				fragment.setArguments(param);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.guide_content_frame, fragment)
				.commit();
			}
			
		});
		
		return view;
	}

}
