/*
 * Shows a person's messages in a list, with icons for alert or plain message, read state and star,
 * plus an empty-state layout when none remain. Tapping a row records its position and opens
 * MessageViewActivity with the message id. A MessageDto later placed in the static DataHolder is
 * swapped into that recorded row by updateListView. A long press offers deletion: DeleteItemTask
 * sends it as a GET and removes the row by position only on a success status. The person id comes
 * from shared preferences once, at construction.
 */
package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.connectcvappandroid.message.MessageViewActivity;
import com.quanelio.dto.MessageDto;
import com.quanelio.enums.SharedParameters;
import com.quanelio.service.CustomDialog;
import com.quanelio.utils.Constant;
import com.quanelio.utils.HttpHelper;
import com.quanelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter {

	private Activity			activity;
	private ArrayList<MessageDto>	list;
	private static LayoutInflater	inflater	= null;
	private CustomDialog			pd;
	private SharedPreferences		shared;
	private LinearLayout			emptyListTips;
	/**
	 * Index of the last tapped row. It starts at 0, so row 0 is replaced if DataHolder is filled
	 * before any tap.
	 */
	private int						listViewPosition = 0;
	private String					sharedPersonId	= null;

	public MessageAdapter(Activity activity, ArrayList<MessageDto> list, LinearLayout emptyListTips) {
		this.activity = activity;
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shared = activity.getSharedPreferences(Constant.URL.FILENAME, Context.MODE_PRIVATE);
		sharedPersonId = shared.getString(SharedParameters.sharedPersonId.name(), null);
		pd = new CustomDialog(activity,R.layout.custom_progress_dialog);
		this.emptyListTips = emptyListTips;
		DataHolder.setMessageDto(null);
	}

	/**
	 * Caches a row's six child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView		content;
		public TextView		subject;
		public TextView		from;
		public TextView		date;

		public ImageView	messageRead;
		public ImageView	messageStar;
	}

	@Override
	public int getCount() {
		emptyListTips.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder built and stored as the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);

			viewHolder.content = (TextView) convertView.findViewById(R.id.messageContext);
			viewHolder.subject = (TextView) convertView.findViewById(R.id.messageSubject);
			viewHolder.from = (TextView) convertView.findViewById(R.id.messageFrom);
			viewHolder.date = (TextView) convertView.findViewById(R.id.messageDate);

			viewHolder.messageRead = (ImageView) convertView.findViewById(R.id.messageRead);
			viewHolder.messageStar = (ImageView) convertView.findViewById(R.id.messageStar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MessageDto resumeMessage = list.get(position);

		// For both alert and plain messages, the unread drawable is set first and then replaced by
		// the read one when getRead is true.
		if (resumeMessage.getIsAlert()) {
			viewHolder.messageRead.setImageResource(R.drawable.bell_3ab54a_small);
			if (resumeMessage.getRead()) {
				viewHolder.messageRead.setImageResource(R.drawable.bell_808180_small);
			}
		} else {
			viewHolder.messageRead.setImageResource(R.drawable.envelope_3ab54a_small);
			if (resumeMessage.getRead()) {
				viewHolder.messageRead.setImageResource(R.drawable.envelope_808180_small);
			}
		}

		if (resumeMessage.getIsStar()) {
			viewHolder.messageStar.setImageResource(R.drawable.star_3ab54a_small);
		} else {
			viewHolder.messageStar.setImageResource(R.drawable.star_808180_small);
		}

		// Every field is set again here because a recycled row still shows the previous message's
		// text.
		viewHolder.content.setText(resumeMessage.getContent());
		viewHolder.subject.setText(resumeMessage.getSubject());
		viewHolder.from.setText(resumeMessage.getFrom());
		viewHolder.date.setText(resumeMessage.getDate());

		// Listeners are rebound on each call, so a recycled row acts on its current position and
		// message.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded so that updateListView knows which row to replace.
				listViewPosition = position;
				Intent i = new Intent();
				i.setClass(activity, MessageViewActivity.class);
				i.putExtra("msgId", resumeMessage.getMsgId());
				activity.startActivity(i);
			}
		});

		/* 长按内容 */
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				final String[] arrayMsg = { activity.getString(R.string.delete_this_section) };

				builder.setItems(arrayMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the message id and the position as a string; with only one dialog
						// entry, which is not checked.
						new DeleteItemTask().execute(resumeMessage.getMsgId(), position + "");
					}
				});

				builder.show();
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Replaces the last tapped row with the DTO held in DataHolder and empties the holder; does
	 * nothing when no message came back since.
	 */
	public void updateListView() {
		if (DataHolder.getMessageDto() == null) {
			return;
		}
		// Removing and then inserting at the same index replaces the row; for example, [a, b, c]
		// with listViewPosition 1 becomes [a, new, c].
		list.remove(listViewPosition);

		list.add(listViewPosition, DataHolder.getMessageDto());
		DataHolder.setMessageDto(null);

		notifyDataSetChanged();
	}
	
	/**
	 * A static holder that passes one MessageDto between screens. A new adapter starts it empty,
	 * so a message read before the list was shown (e.g. from a notification) is not applied.
	 */
	public static class DataHolder {
		public static MessageDto	messageDto;

		public static MessageDto getMessageDto() {
			return messageDto;
		}

		public static void setMessageDto(MessageDto messageDto) {
			DataHolder.messageDto = messageDto;
		}
	}

	public class DeleteItemTask extends AsyncTask<String, Void, String> {
		private int	position;

		@Override
		protected String doInBackground(String... params) {

			// Parsed back from the string built in the dialog handler.
			position = Integer.valueOf(params[1]);

			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("stage", "deleteMessage");
			parameters.put("msgId", params[0]);
			parameters.put("personId", sharedPersonId);

			return HttpHelper.sendHttpGet(Constant.URL.HOST + "/msg.do", parameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			pd.dismiss();

			boolean isOk = JsonHelper.checkJsonStatus(result, activity);

			if (isOk) {
				/* 改变listview的position的item */
				list.remove(position);
				notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}
	}

}
