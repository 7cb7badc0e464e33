/*
 * Shows each country's name in the country ListView, one TextView row per AreaItem. A ViewHolder
 * is kept in the row tag so recycled rows skip the lookup. It reads whichever list it holds on
 * every call, so changes the activity makes to that list appear after notifyDataSetChanged.
 */
package com.pelrenor.app.bestnew.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.bestnew.models.AreaItem;

import java.util.List;

public class ChooseCityCountryAdapter extends BaseAdapter implements ListAdapter {
	private Context context;
	/**
	 * This must be non-null before the list asks for a count, since getCount calls size on it.
	 */
	private List<AreaItem> pes = null;
	private LayoutInflater inflater;

	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged to redraw.
	 */
	public void setPes(List<AreaItem> pes) {
		this.pes = pes;
	}

	public ChooseCityCountryAdapter(Context context, List<AreaItem> pes) {
		this.context = context;
		this.pes = pes;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is simply the position, not the AreaItem's id.
		return position;
	}
	
	private static class ViewHolder{
		TextView name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		AreaItem p = pes.get(position);
		// A row is inflated only when none is recycled; otherwise the stored holder gives its
		// TextView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_city_item, null);
			vh = new ViewHolder();
			vh.name = (TextView)convertView.findViewById(R.id.choose_city_item_name);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		vh.name.setText(p.getName());
		return convertView;
	}

}
