package com.quanelio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanelio.connectcvappandroid.R;
import com.quanelio.dto.CommentDto;

import java.util.List;

/**
 * Read-only list of the comments on a CV. Each row shows the name, the comment and its time, and
 * the name is drawn in the comment's colour.
 */
public class CommentsAdapter extends BaseAdapter {
	private List<CommentDto> list;
	private static LayoutInflater inflater = null;

	public CommentsAdapter(Activity activity, List<CommentDto> list) {
		this.list = list;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// getView parameters
	public final class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView time;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommentDto.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder.name = (TextView) convertView.findViewById(R.id.commentName);
			holder.content = (TextView) convertView.findViewById(R.id.commentContent);
			holder.time = (TextView) convertView.findViewById(R.id.commentTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentDto comment = list.get(position);
		holder.name.setText(comment.getName());
		// The colour is read as RGB and always drawn opaque, so a value without an alpha byte
		// (for example 0xFF0000) still shows.
		holder.name.setTextColor(0xFF000000 | comment.getColor());
		holder.content.setText(comment.getComments());
		holder.time.setText(comment.getTime());
		return convertView;
	}
}
