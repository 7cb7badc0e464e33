/*
 * Backs a list view with a list of CityResortItem, giving one home_search_result_item row per
 * element in list order and using the position as the row id. getView reuses recycled rows by
 * keeping their child views in a ViewHolder stored as the row's tag. Each row's icon is loaded
 * through the shared ImageLoader instance from the item's icon value. setPes only replaces the
 * list reference and raises no change notification itself.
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

public class SearchAdapter extends BaseAdapter implements ListAdapter {
    private LayoutInflater inflater;
    /**
     * getCount, getItem and getView all read this reference directly, so the list must hold an
     * element at every position below its size.
     */
    private List<CityResortItem> pes;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();


    public SearchAdapter(Context context, List<CityResortItem> pes) {
        this.context = context;
        this.pes = pes;

        // 初始化LayoutInfalter资源
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is the position, so a row's id changes whenever items before it are added or
        // removed.
        return position;
    }


    private static class ViewHolder // 设置数据列的样式
    {
        ImageView image; //定义了一个ImageView的组件
        TextView name; //定义了一个TextView的组件
        TextView english; //定义了一个TextView的组件
        TextView grade; //定义了一个TextView的组件
        RatingBar ratingBar; //定义了一个RatingBar的组件
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder vh; //声明ViewHolder

        CityResortItem item = pes.get(position); // 获得当前的item项

        if (convertView == null) {
            // 获得组件，实例化组件
            convertView = inflater.inflate(R.layout.home_search_result_item, null);
            vh = new ViewHolder();
            vh.image = (ImageView) convertView
                    .findViewById(R.id.search_item_image);
            vh.name = (TextView) convertView.findViewById(R.id.search_item_name);
            vh.english = (TextView) convertView.findViewById(R.id.search_item_english);
            vh.grade = (TextView) convertView.findViewById(R.id.search_item_grade);
            vh.ratingBar = (RatingBar) convertView.findViewById(R.id.search_item_ratingbar_Indicator);
            convertView.setTag(vh); //给convertView对象设置一个Tag，这样可以根据TAG将View对象再次取出
        } else {
            vh = (ViewHolder) convertView.getTag(); //直接取出convertView的Tag，不必重复获得组件
        }
        //向ViewHolder装载数据

        imageLoader.displayImage(item.getIcon(), vh.image);
        vh.name.setText(item.getName());
        // Concatenating with "" turns whatever getEnglish returns into a String; a null becomes
        // the text "null".
        vh.english.setText("" + item.getEnglish());
        // Grade text and star count are the same for every row and do not come from the item.
        // setNumStars sets how many stars the bar draws, not the rating it shows.
        vh.grade.setText("4分");
        vh.ratingBar.setNumStars(4);

        return convertView;
    }

}
