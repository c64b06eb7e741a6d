/*
 * Feeds a chat ListView with ChatMsgVO messages, drawing each one as a left or right bubble
 * depending on getMsgType(). getItemViewType and getViewTypeCount tell the list there are two row
 * layouts, so getView only gets back a recycled row of the same side, and a ViewHolder kept in the
 * row's tag holds its child views. Each bind fills name, role, time, content and avatar. It also
 * rebinds a content long-press that opens a copy dialog through onLongItemClicked, and an avatar
 * click that opens a profile screen. The role-name switch is read from preferences once, in the
 * constructor.
 */
package com.galbevel.gamelife.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.activity.ViewOtherInfoActivity;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.ChatMsgVO;
import com.galbevel.gamelife.util.FaceConversionUtil;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

import java.util.List;

/**
 * 聊天列表adapter
 */
public class ChatMsgAdapter extends BaseAdapter {

	private final static String TAG = "ChatMsgAdapter";

	/**
	 * Held by reference, so every getCount and getView call reads the caller's current list.
	 */
	private List<ChatMsgVO> coll;
    /**
     * Read only in the constructor, so changing the preference takes effect only for a newly
     * created adapter.
     */
    private boolean isNickNameShow; // 是否显示角色名称
	private Context context;
	private LayoutInflater mInflater;
    private ImageLoader mImageLoader;//图片加载

	/**
	 * The two values double as view-type indexes and must stay within 0..getViewTypeCount()-1. A
	 * true getMsgType() maps to IM_COM_MSG with the left layout, and false maps to IM_TO_MSG with
	 * the right one.
	 */
	public interface IMsgViewType {
		int IM_COM_MSG = 0;
		int IM_TO_MSG = 1;
	}

	public ChatMsgAdapter(Context context, List<ChatMsgVO> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
        mImageLoader = new ImageLoader(context);
        // 初始化聊天显示的时候 获取是否显示角色名称的值
        isNickNameShow = SharePersistent.getInstance().getBoolean(context,
                "nick_name_switch_is_checked", true);
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when messages are inserted or removed above
		// a row.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgVO entity = coll.get(position);
		if (entity.getMsgType()) {
			return IMsgViewType.IM_COM_MSG;
		} else {
			return IMsgViewType.IM_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns; with 2, a
		// left-inflated row is never reused for a right-side message.
		return 2;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMsgVO entity = coll.get(position);
		final boolean isComMsg = entity.getMsgType();

		ViewHolder viewHolder = null;
		// The layout side is chosen only on first inflation; a reused convertView already has the
		// right side because of the view-type split.
		if (convertView == null) {
			if (isComMsg) {
				GiantLog.d(TAG, " left msgType   " + isComMsg + "content:" + entity.getContent()
						+ "position:" + position);
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);

			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
				GiantLog.d(TAG, " right  msgType   " + isComMsg + "content:" + entity.getContent()
						+ "position:" + position);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_userName);
			viewHolder.tvRoleName = (TextView) convertView.findViewById(R.id.tv_roleName);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 每次绑定都重设长按监听，避免复用的view指向旧消息
		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				onLongItemClicked(entity);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});

		viewHolder.tvUserName.setText(entity.getUserName());// 用户名
		viewHolder.tvRoleName.setText(entity.getRoleName());// 角色名称
		viewHolder.tvSendTime.setText(entity.getDate());
		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(context, entity.getContent());
		viewHolder.tvContent.setText(spannableString);

        // Both branches are needed because recycled rows keep the visibility left by their
        // previous message.
        if (!isNickNameShow) {
            viewHolder.tvRoleName.setVisibility(View.GONE);
        } else {
            viewHolder.tvRoleName.setVisibility(View.VISIBLE);
        }

        // Rebound on every call so the click uses this row's entity and side. Outgoing messages
        // open UserInfoActivity with no extras, incoming ones open ViewOtherInfoActivity with the
        // role name and uid.
        viewHolder.iv_userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isComMsg) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, ViewOtherInfoActivity.class);
					intent.putExtra("extra_role_name", entity.getRoleName());
					GiantLog.d(TAG, "other uid:" + entity.getUid());
					intent.putExtra("uid", entity.getUid());
					context.startActivity(intent);
				}
			}
		});

        // 加载用户头像
        mImageLoader.DisplayImage(entity.getPhoto(), viewHolder.iv_userhead);

		return convertView;
	}

	static class ViewHolder {
		public ImageView iv_userhead;
		public TextView tvSendTime;
		public TextView tvRoleName;// 角色名称
		public TextView tvUserName;// 用户名
		public TextView tvContent;// 内容
	}

	/**
	 * 长按列表
	 */
	private void onLongItemClicked(final ChatMsgVO chatMsgVO) {
		// Builds a cancelable dialog titled with the role name and listing the menu_array strings;
		// tapping any item, whatever its index, copies the message content to the clipboard.
		String[] menItem = context.getResources().getStringArray(R.array.menu_array);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(chatMsgVO.getRoleName()).setCancelable(true)
				.setItems(menItem, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(chatMsgVO.getContent());
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

}
