/*
 * Binds FriendListItem rows (photo, name, send-message icon and delete icon) for the friend list.
 * The list is the caller's own instance, held by reference. Tapping the message icon opens
 * SendMessageActivity with both user ids and the friend's name. Tapping delete shows a
 * confirmation dialog whose OK button calls delFriend, which sends a GET request and, on a
 * "success" value of "1", removes the item from that shared list and redraws.
 */
package com.pelrenor.app.bestnew.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.bestnew.models.FriendListItem;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListItemAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * Stored by reference with no copy, so removals in delFriend also change the list held by the
	 * creating activity.
	 */
	private List<FriendListItem> pes;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * A process-wide loader obtained from getInstance, used only to fill the photo view.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public FriendListItemAdapter(Context context, List<FriendListItem> pes) {
		this.context = context;
		this.pes = pes;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Swaps the list reference only; the caller has to call notifyDataSetChanged to redraw.
	 */
	public void setPes(List<FriendListItem> pes) {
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
		// The row position serves as the id, so ids shift whenever items are removed.
		return position;
	}

	/**
	 * 定义器类包含ListView中view的对象
	 */
	private static class ViewHolder {
		ImageView photo;
		TextView name;
		ImageView sendMsg;
		ImageView delete;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendListItem p = pes.get(position);
		ViewHolder vh = null;
		// Inflates and looks up the child views once per new row, then reuses them through the
		// holder kept in the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_list_item, null);
			vh = new ViewHolder();
			vh.photo = (ImageView) convertView
					.findViewById(R.id.friend_item_userphoto);
			vh.name = (TextView) convertView.findViewById(R.id.friend_item_username);
			vh.sendMsg = (ImageView) convertView.findViewById(R.id.friend_item_msg);
			vh.delete = (ImageView) convertView.findViewById(R.id.friend_item_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The tag is reset on every bind, so a recycled row's listener reads the item currently
		// shown rather than the one it was first built for.
		vh.sendMsg.setTag(p);
		vh.sendMsg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FriendListItem itemData=(FriendListItem)v.getTag();
				Intent intent = new Intent(context,SendMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("myId", itemData.getMyId());
				bundle.putString("friendId", itemData.getFriendId());
				bundle.putString("friendName", itemData.getFriendName());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// Stores the index, not the item; the item is looked up in pes by this index when the icon
		// is tapped.
		vh.delete.setTag(position);
		vh.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final FriendListItem itemData = pes.get((Integer)v.getTag());

				// Only the positive button calls delFriend; both buttons close the dialog.
				new AlertDialog.Builder(context)
				.setTitle(R.string.message_title)
				.setMessage("确认删除好友吗？")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.OK_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							delFriend(itemData);
							dialog.cancel();
						}
					}
				)
				.setNegativeButton(R.string.cancel_text,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}
				)
				.show();
	
			}
			
		});
		String url = p.getPhotoUrl();
		// A null or blank URL shows the launcher icon. A recycled row needs an image set in every
		// case, or it would keep its previous photo.
		if (url != null && url.trim().length()>0) {
			imageLoader.displayImage(url, vh.photo);
		} else {
			vh.photo.setImageResource(R.drawable.ic_launcher);
		}
		vh.name.setText(p.getFriendName());
		return convertView;
	}
	
	private void delFriend(final FriendListItem itemData) {
		RequestParams param = new RequestParams();
		// Both ids come from the item: its owner's id and the friend's id.
		param.put("userId", itemData.getMyId());
		param.put("friendUserId", itemData.getFriendId());

		RequstClient.get("http://203.0.113.10:8080/pelrenor/friend/lt_deleteFriend", param ,
		new LoadResponseLoginouthandler(context, new LoadDatahandler(context) {
			@Override
			public void onStart() {
				super.onStart();
				
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject jObj = new JSONObject(data);
					// remove(Object) drops the first element equal to itemData, then redraws; any
					// other "success" value, or a missing key, leaves the list unchanged with no
					// message.
					if ("1".equals(jObj.getString("success"))) {
						pes.remove(itemData);
						notifyDataSetChanged();
						
						Toast toast = Toast.makeText(context, "好友已删除", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// Only transport-level failures reach this toast.
				Toast toast = Toast.makeText(context, "好友删除失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		
	}

}
