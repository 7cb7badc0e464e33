/*
 * Inflates the guide container page and at once swaps a GuideMapFragment into its
 * guide_content_frame, passing a fixed area id of 35 and a fixed area name. The guide page
 * therefore always opens on that one area's resort list.
 */
package com.pelrenor.app.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrenor.app.R;
import com.pelrenor.app.fragment.guide.GuideMapFragment;

public class GuideFragment extends Fragment{

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		
		
		Fragment  fragment = new GuideMapFragment();
		Bundle param = new Bundle();
		param.putLong("areaid", 35);
		param.putString("areaname", "武汉市");
		fragment.setArguments(param);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
		.replace(R.id.guide_content_frame, fragment)
		.commit();
		
		return view;
	}
	

}
