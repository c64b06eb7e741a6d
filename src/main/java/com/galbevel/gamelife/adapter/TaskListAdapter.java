/*
 * List adapter for TaskVO items. Each row shows the task name, its experience as a plus-prefixed
 * value and a completion mark, with views cached in a ViewHolder tag on recycled rows.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.TaskVO;

import java.util.List;

/**
 * 今日任务列表adapter
 */
public class TaskListAdapter extends BaseAdapter {

	private List<TaskVO> mDataList;
	private LayoutInflater mInflater;

	public TaskListAdapter(Context context, List<TaskVO> mDataList) {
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
		TaskVO taskVO = mDataList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.task_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.taskName = (TextView) convertView.findViewById(R.id.taskName);
			viewHolder.experience = (TextView) convertView.findViewById(R.id.expericeText);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.taskName.setText(taskVO.getName());
		// Concatenation turns the value into text, so an experience of 20 shows as "+20".
		viewHolder.experience.setText("+" + taskVO.getExperience());
		// 1: 已完成
		if (taskVO.getStatus() == 1) {
			viewHolder.status.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed because a recycled row may come from a finished task. GONE also
			// releases the space the mark took.
			viewHolder.status.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView taskName;
		public TextView experience;
		/** 完成标志 */
		public TextView status;
	}

}
