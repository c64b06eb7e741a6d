/*
 * Grid adapter that shows one avatar per image address. Each cell is inflated from gridview_item,
 * the ImageView itself is kept as the view's tag, and ImageLoader fills it asynchronously.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.image.ImageLoader;

import java.util.List;

/**
 * 头像网格adapter
 */
public class ImageAdapter extends BaseAdapter {

	private List<String> mDataList; // 头像地址
	private LayoutInflater mInflater;
	/** 图片加载类 */
	private ImageLoader mImageLoader;

	public ImageAdapter(Context context, List<String> mDataList) {
		this.mDataList = mDataList;
		this.mInflater = LayoutInflater.from(context);
		// One loader per adapter. Its memory cache and thread pool are static inside ImageLoader,
		// so all adapters share them.
		this.mImageLoader = new ImageLoader(context);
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
		ImageView imageView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(imageView);
		} else {
			// A recycled cell keeps its old picture until DisplayImage resets it to the default
			// avatar.
			imageView = (ImageView) convertView.getTag();
		}

		/** 图片加载 */
		mImageLoader.DisplayImage(mDataList.get(position), imageView);
		return convertView;
	}

}
