/*
 * Supplies one row per resort to the list, reading from a list reference that the activity shares
 * and mutates, so edits appear after notifyDataSetChanged. Rows are inflated once and reused
 * through a ViewHolder stored in the view's tag.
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

public class CityResortItemAdapter extends BaseAdapter implements ListAdapter{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private List<CityResortItem> pes;
	private Context context;

	public CityResortItemAdapter(Context context, List<CityResortItem> pes) {
		this.context = context;
		this.pes = pes;
		inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));		
	}

	public void setPes(List<CityResortItem> pes) {
		this.pes = pes;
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
		// Returns the position itself, not the resort id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh; 
		// pes is read at call time, so rows always show the list currently passed in through the
		// constructor or setPes.
		CityResortItem p = pes.get(position);		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.city_resort_item, null);
			vh = new ViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.search_item_image);
			vh.name = (TextView) convertView.findViewById(R.id.search_item_name);
			vh.english = (TextView) convertView.findViewById(R.id.search_item_english);
			vh.grade = (TextView) convertView.findViewById(R.id.search_item_grade);
			vh.ratingBar = (RatingBar) convertView.findViewById(R.id.search_item_ratingbar_Indicator);
			convertView.setTag(vh);
		} else {
			// A recycled row keeps its holder, so findViewById runs only once per row view.
			vh = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(p.getIcon(), vh.image);
		vh.name.setText(p.getName());
		// Concatenating with "" turns a null English name into the text "null" instead of
		// throwing.
		vh.english.setText("" + p.getEnglish());
		vh.grade.setText(p.getGrade() + "分");
		// The star count equals the grade, so a grade of 4 shows four filled stars.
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
