/*
 * List adapter that shows, for each GroupListVO, the group name and the user's nickname in that
 * group. It inflates group_info_list_item and reuses recycled rows through a ViewHolder stored as
 * the view's tag.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.GroupListVO;

import java.util.List;

/**
 * 用户所在战队列表adapter
 */
public class GroupListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<GroupListVO> mDataList;
	private LayoutInflater mInflater;

	public GroupListAdapter(Context context, List<GroupListVO> mDataList) {
		this.mDataList = mDataList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupListVO groupListVO = mDataList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so no layout params from the list are applied. The holder
			// is cached in the tag so that later uses of this row skip findViewById.
			convertView = mInflater.inflate(R.layout.group_info_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.groupName.setText(groupListVO.getGroupName());
		viewHolder.nickName.setText(groupListVO.getGroupNickName());
		return convertView;
	}

	static class ViewHolder {
		public TextView groupName;
		/** 在战队中的昵称 */
		public TextView nickName;
	}

}
