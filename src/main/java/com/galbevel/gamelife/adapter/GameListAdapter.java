/*
 * Binds a list of GameEntity items to game_list_item rows, showing each game's logo through
 * ImageLoader and a title taken from string resources according to the game type. Rows are
 * recycled through a ViewHolder kept in the view tag.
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
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.GameEntity;
import com.galbevel.gamelife.util.GiantLog;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

	private final static String TAG = "GameListAdapter";
	private List<GameEntity> mDataList;
	private LayoutInflater mInflater;
	private Context context;
	/** 图片加载类 */
	private ImageLoader mImageLoader;

	public GameListAdapter(Context context, List<GameEntity> mDataList) {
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameEntity gameEntity = mDataList.get(position);

		ViewHolder viewHolder;
		// A new row is inflated without a parent and its two child views are cached in the tag;
		// reused rows only read the tag back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.game_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.picIcon = (ImageView) convertView
					.findViewById(R.id.gameLogo);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GiantLog.d(TAG, "game logo:" + gameEntity.getGameLogo());
		/** 图片加载 */
		mImageLoader.DisplayImage(gameEntity.getGameLogo(), viewHolder.picIcon);

		// The title comes from the game type, not from text in the entity. Only ZT_GAME, ZT2_GAME
		// and XX_GAME set it; any other type falls through without setting a title.
		switch (gameEntity.getGameType()) {
		case Constant.GameType.ZT_GAME:
			viewHolder.title.setText(context.getText(R.string.from_zt));
			break;
		case Constant.GameType.ZT2_GAME:
			viewHolder.title.setText(context.getText(R.string.from_zt2));
			break;
		case Constant.GameType.XX_GAME:
			viewHolder.title.setText(context.getText(R.string.from_xx));
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView picIcon;
		public TextView title;
	}

}
