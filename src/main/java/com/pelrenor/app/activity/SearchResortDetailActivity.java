/*
 * Hosts ResortDetailFragment in resort_content_frame and hands it the intent's extras unchanged as
 * its arguments.
 */
package com.pelrenor.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.pelrenor.app.R;
import com.pelrenor.app.fragment.resort.ResortDetailFragment;

/**
 * 景区详细页面：以传入的参数（resortid，可带searchkey）承载ResortDetailFragment
 */
public class SearchResortDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_resport);

		// On recreation the fragment manager restores the fragment by itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new ResortDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
					.replace(R.id.resort_content_frame, fragment).commit();
		}
	}

}
