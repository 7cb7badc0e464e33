package com.pelrenor.app.base.widget.sectindexlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.bestnew.models.AreaItem;

import java.util.List;

/**
 * 按字母分组的城市列表，每组第一行带组标题，并驱动顶部固定的组标题
 */
public class CityListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private List<AreaItem> mList;
	private MySectionIndexer mIndexer;
	private Context mContext;

	public CityListAdapter(List<AreaItem> list, MySectionIndexer indexer, Context context) {
		mList = list;
		mIndexer = indexer;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sectindexlist_select_list_item, parent, false);
			holder = new ViewHolder();
			holder.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
			holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 一组的第一行显示组标题
		int section = mIndexer.getSectionForPosition(position);
		if (section != -1 && mIndexer.getPositionForSection(section) == position) {
			holder.groupTitle.setVisibility(View.VISIBLE);
			holder.groupTitle.setText((String) mIndexer.getSections()[section]);
		} else {
			holder.groupTitle.setVisibility(View.GONE);
		}
		holder.cityName.setText(mList.get(position).getName());
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		int section = mIndexer.getSectionForPosition(position);
		if (position < 0 || section == -1) {
			return PINNED_HEADER_GONE;
		}
		// 本组最后一行：下一行属于另一组
		int next = mIndexer.getSectionForPosition(position + 1);
		if (next != -1 && next != section) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		int section = mIndexer.getSectionForPosition(position);
		TextView title = (TextView) header.findViewById(R.id.group_title);
		title.setText((String) mIndexer.getSections()[section]);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	static class ViewHolder {
		TextView groupTitle;
		TextView cityName;
	}
}
