/*
 * Adapts a list of CityResortItem records into rows for the destination search results on the city
 * home page. getView inflates the row layout once per recycled view, caches its child views in a
 * ViewHolder stored as the view's tag, and then binds the item's icon, names and grade. The list
 * reference is shared with the caller through the constructor and setPes.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.bestnew.models.CityResortItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeSearchResultItemAdapter extends BaseAdapter implements ListAdapter {

	// 城市首页的 目的地的搜索结果的 item 适配器
	private LayoutInflater inflater;
	/**
	 * Backing list, read directly by getCount, getItem and getView; it is held by reference, not
	 * copied.
	 */
	private List<CityResortItem> pes;

	private Context context;
	/**
	 * Only swaps the reference; rows already on screen are not redrawn until the adapter is
	 * notified of a data change.
	 */
	public void setPes(List<CityResortItem> pes) {
		this.pes = pes;
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HomeSearchResultItemAdapter(Context context, List<CityResortItem> pes) {
		super();
		this.context = context;
		this.pes = pes;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return pes.size();
	}

	@Override
	public Object getItem(int position) {
		return pes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list replacement.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityResortItem p = pes.get(position);
		ViewHolder vh;
		// A null convertView means no recycled row exists, so the layout is inflated and its
		// children looked up once; later reuse reads them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_search_result_item,
					null);
			vh = new ViewHolder();
			vh.image = (ImageView) convertView
					.findViewById(R.id.search_item_image);
			vh.name = (TextView) convertView.findViewById(R.id.search_item_name);
			vh.english = (TextView) convertView
					.findViewById(R.id.search_item_english);
			vh.grade = (TextView) convertView
					.findViewById(R.id.search_item_grade);
			vh.ratingBar = (RatingBar) convertView.findViewById(R.id.search_item_ratingbar_Indicator);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 需要添加 头像，目的地名称， 英文名称， 评分（整形）
		imageLoader.displayImage(p.getIcon(), vh.image);
		
		vh.name.setText(p.getName());
		// Concatenating with an empty string turns whatever getEnglish returns into text before it
		// is shown.
		vh.english.setText(""+p.getEnglish());
		vh.grade.setText(p.getGrade() + "分");
		// The same integer grade drives both the text label and the star count, e.g. a grade of 4
		// shows the number 4 with the suffix and 4 stars.
		vh.ratingBar.setNumStars(p.getGrade());
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView english;
		TextView grade;
		RatingBar ratingBar;
	}
}
