/*
 * Binds MessageListItem rows into recycled list views and handles the reply and delete buttons on
 * each row. getView fills a ViewHolder for each row, showing both avatars, names cut to five
 * characters and messages cut to ten. It tags both buttons with the row's item, so their click
 * handlers read whatever item the row shows when clicked. Reply opens SendMessageActivity with ids
 * set by the item's bFrom flag. Delete parks the item in the application under CACHE_MSG_ITEM and
 * asks for confirmation; delMsgItem then reads it back, sends the delete request and, on success,
 * removes it from pes, which is the same list the activity indexes on taps.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrenor.app.R;
import com.pelrenor.app.base.http.LoadDatahandler;
import com.pelrenor.app.base.http.LoadResponseLoginouthandler;
import com.pelrenor.app.base.http.RequstClient;
import com.pelrenor.app.bestnew.models.MessageListItem;
import com.pelrenor.app.common.EtApplication;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListItemAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * Key under which the item waiting for deletion is kept in the application between the delete
	 * tap and the dialog's OK.
	 */
	private static final String CACHE_MSG_ITEM = "msgListItemData";
	
	private EtApplication etApp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<MessageListItem> pes;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * context must be a MessageListActivity, because it is cast to reach the application object.
	 */
	public MessageListItemAdapter(Context context,
			List<MessageListItem> pes) {
		this.context = context;
		etApp = (EtApplication) ((MessageListActivity) context)
				.getApplication();
		this.pes = pes;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the reference, so callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setPes(List<MessageListItem> pes) {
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

	/**
	 * The row position serves as the id, so ids after a removed row shift down by one.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		RelativeLayout itemLayout;
		ImageView fromPhoto;
		ImageView toPhoto;
		TextView fromName;
		TextView toName;
		TextView message;
		ImageView sendMsg;
		ImageView delMsg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		MessageListItem p = pes.get(position);

		// A new row is inflated only when the list has no recycled view to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, null);
			vh = new ViewHolder();
			vh.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.message_item_layout);
			vh.fromPhoto = (ImageView) convertView
					.findViewById(R.id.message_item_from_photo);
			vh.toPhoto = (ImageView) convertView
					.findViewById(R.id.message_item_to_photo);
			vh.fromName = (TextView) convertView
					.findViewById(R.id.message_item_from_name);
			vh.toName = (TextView) convertView
					.findViewById(R.id.message_item_to_name);
			vh.message = (TextView) convertView
					.findViewById(R.id.message_item_msg);
			vh.sendMsg = (ImageView) convertView
					.findViewById(R.id.message_item_sendMsg);
			vh.delMsg = (ImageView) convertView
					.findViewById(R.id.message_item_delMsg);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The listener reads the item from the tag at click time, so a reused button always acts
		// on the row's current item.
		vh.sendMsg.setTag(p);
		vh.sendMsg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MessageListItem itemData = (MessageListItem)v.getTag();
				Intent intent = new Intent(context, SendMessageActivity.class);
				Bundle bundle = new Bundle();
				// If this user sent the message (bFrom true), the friend is the recipient;
				// otherwise the roles swap, and bFrom false gives myId = toId, friendId = fromId,
				// friendName = fromName.
				bundle.putString("myId", itemData.isbFrom() ? itemData.getFromId() : itemData.getToId());
				bundle.putString("friendId", itemData.isbFrom() ? itemData.getToId() : itemData.getFromId());
				bundle.putString("friendName", itemData.isbFrom() ? itemData.getToName() : itemData.getFromName());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		vh.delMsg.setTag(p);
		vh.delMsg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final MessageListItem itemData = (MessageListItem)v.getTag();
				// The item goes through the application instead of the dialog callback; delMsgItem
				// fetches it from there.
				etApp.put(CACHE_MSG_ITEM, itemData);
				AlertDialog.Builder builder =  new AlertDialog.Builder(context);
			    
				builder.setTitle(R.string.message_title)
				    .setMessage("确认删除消息吗？")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.OK_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									delMsgItem();
									dialog.cancel();
								}

							}).setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
			}});
		
		String url = p.getFromIcon();
		// A null or whitespace-only URL falls back to the launcher icon, which also replaces any
		// image left over from a recycled row.
		if (url != null && url.trim().length() > 0) {
			imageLoader.displayImage(p.getFromIcon(), vh.fromPhoto);
		} else {
			vh.fromPhoto.setImageResource(R.drawable.ic_launcher);
		}
		
		url = p.getToIcon();
		if (url != null && url.trim().length() > 0) {
			imageLoader.displayImage(p.getToIcon(), vh.toPhoto);
		} else {
			vh.toPhoto.setImageResource(R.drawable.ic_launcher);
		}
		
		String tmpName = p.getFromName();
		// Names longer than five characters keep their first five plus "...", so "abcdefgh"
		// becomes "abcde...".
		if(tmpName != null && tmpName.length() > 5){
			tmpName = tmpName.substring(0, 5)+"...";
		}
		vh.fromName.setText(tmpName);
		
		tmpName = p.getToName();
		if(tmpName != null && tmpName.length() > 5){
			tmpName = tmpName.substring(0, 5)+"...";
		}
		vh.toName.setText(tmpName);
	
		String tmpMsg = p.getMessage();
		// Messages are cut the same way at ten characters, so a 14-character message shows its
		// first 10 plus "...".
		if(tmpMsg != null && tmpMsg.length() > 10){
			tmpMsg = tmpMsg.substring(0, 10)+"...";
		}
		vh.message.setText(tmpMsg);

		return convertView;
	}

	/**
	 * Returns false only when no item is cached; otherwise it returns true as soon as the request
	 * is sent, before the server answers, and the result shows only in the toasts.
	 */
	private boolean delMsgItem() {
		boolean bRet = true;
		
		final MessageListItem msgItem = (MessageListItem)etApp.get(CACHE_MSG_ITEM);
		if(msgItem == null){
			return false;
		}
		RequestParams param = new RequestParams();
		// The acting user is the sender for messages they sent and the recipient otherwise, which
		// matches the reply button's myId.
		if(msgItem.isbFrom() == true){
			param.put("userId", msgItem.getFromId());
		}
		else{
			param.put("userId", msgItem.getToId());
		}
		
		param.put("messageId", msgItem.getMsgId());
		
		RequstClient.get("http://203.0.113.10:8080/pelrenor/message/lt_deleteMessage", param,
				new LoadResponseLoginouthandler(context,new LoadDatahandler(context) {
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						try {
							JSONObject jObj = new JSONObject(data);
							String f_success = jObj.getString("success");
							// Only a success value of "1" removes the row; any other value shows
							// nothing.
							if("1".equals(f_success)){
								MessageListItem delItem = msgItem;
								// Removes only the first entry with a matching msgId, because the
								// loop stops there.
								for(int i=0; i<pes.size(); ++i){
									if(pes.get(i).getMsgId().equals(delItem.getMsgId())){
										pes.remove(i);
										break;
									}
								}
								
								// Redraws from the shorter list; the activity shares this list, so
								// the indexes it uses for taps stay aligned.
								MessageListItemAdapter.this.notifyDataSetChanged();
								
								Toast toast = Toast.makeText(context,"消息已删除", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();  
							}
						} catch (JSONException e) {
							// A body that is not valid JSON, or that lacks the success field, is
							// reported as a failed delete.
							Toast toast = Toast.makeText(context,"消息删除失败", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Toast toast = Toast.makeText(context,"消息删除失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();  
					}
		
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
		
		return bRet;
	}
}
