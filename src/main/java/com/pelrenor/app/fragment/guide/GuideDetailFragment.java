/*
 * Inherits the whole resort detail screen and overrides only openPay, so its payment screen goes
 * into the guide tab's frame.
 */
package com.pelrenor.app.fragment.guide;

import com.pelrenor.app.R;
import com.pelrenor.app.fragment.resort.ResortDetailFragment;

/**
 * 导游页的景区详细：与ResortDetailFragment相同，购买进入guide_content_frame中的GuidePayFragment
 */
public class GuideDetailFragment extends ResortDetailFragment {

	@Override
	protected void openPay() {
		showPay(new GuidePayFragment(), R.id.guide_content_frame);
	}

}
