/*
 * Binds GroupMemberVO entries to group_member_list_item rows, showing nickname, content text,
 * avatar and three markers for online, phone-bound and sex. Rows are recycled through a ViewHolder
 * held in the view tag. Every marker is set on each bind, so a reused row never keeps the previous
 * member's icons.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.GroupMemberVO;
import com.galbevel.gamelife.util.StringUtils;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private List<GroupMemberVO> mDataList;
	private LayoutInflater mInflater;
	private Context context;
	/** 图片加载类 */
	private ImageLoader mImageLoader;

	private boolean isOnLineOnLy;


	/** 是否显示所有用户 */
	private boolean isViewAllOnLy;

	public boolean isOnLineOnLy() {
		return isOnLineOnLy;
	}

	public void setOnLineOnLy(boolean isOnLineOnLy) {
		this.isOnLineOnLy = isOnLineOnLy;
	}

	public boolean isViewAllOnLy() {
		return isViewAllOnLy;
	}

	public void setViewAllOnLy(boolean isViewAllOnLy) {
		this.isViewAllOnLy = isViewAllOnLy;
	}

	public GroupMemberAdapter(Context context, List<GroupMemberVO> mDataList) {
		this.mDataList = mDataList;
		this.mInflater = LayoutInflater.from(context);
		this.mImageLoader = new ImageLoader(context);
		this.context = context;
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

		GroupMemberVO gMemberEntity = mDataList.get(position);
		ViewHolder viewHolder;

		// Five child views are found once per inflated row and cached; reused rows skip these
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_member_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.picIcon = (ImageView) convertView
					.findViewById(R.id.picIcon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.onLineImage = (ImageView) convertView
					.findViewById(R.id.onLineImage);

			viewHolder.sexSignImage = (ImageView) convertView
					.findViewById(R.id.sexSignImage);
			viewHolder.phoneImage = (ImageView) convertView
					.findViewById(R.id.phoneImage);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// When StringUtils.isEmpty reports the title empty, a fixed placeholder nickname is shown
		// instead.
		if (StringUtils.isEmpty(gMemberEntity.getTitle())) {
			viewHolder.title.setText("未设定昵称");
		} else {
			viewHolder.title.setText(gMemberEntity.getTitle());
		}

		// Only a status of exactly 1 shows the online icon; any other value hides it.
		if (gMemberEntity.getStatus() == 1) {
			viewHolder.onLineImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.onLineImage.setVisibility(View.GONE);
		}

		// Only bind equal to 1 shows the phone icon; any other value hides it.
		if (gMemberEntity.getBind() == 1) {// 手机绑定用户 显示电话的
			viewHolder.phoneImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.phoneImage.setVisibility(View.GONE);
		}

		// Sex "1" picks the girl icon, and every other string, such as "0" or "", picks the boy
		// icon. getSex() must not return null here, since equals is called on it.
		if (gMemberEntity.getSex().equals("1")) {
			viewHolder.sexSignImage.setImageResource(R.drawable.icon_girl_big);
		} else {
			viewHolder.sexSignImage.setImageResource(R.drawable.icon_boy_big);
		}

		// Content is set as plain text, unlike the chat adapters, which pass it through
		// FaceConversionUtil.
		viewHolder.content.setText(gMemberEntity.getContent());
		/** 图片加载 */
		mImageLoader.DisplayImage(gMemberEntity.getPicUrl(),
				viewHolder.picIcon);

		return convertView;
	}

	static class ViewHolder {
		public ImageView picIcon;
		public TextView title;
		public TextView content;
		public ImageView onLineImage;
		/** 男女标志 */
		public ImageView sexSignImage;
		/** 手机绑定用户标识 */
		public ImageView phoneImage;
	}

}
