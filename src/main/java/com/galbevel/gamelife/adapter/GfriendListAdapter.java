/*
 * Binds GfriendMsgVO conversations to g_firend_list_item rows: title, time, content passed through
 * FaceConversionUtil, a picture loaded by ImageLoader, and a red badge counting new messages. A
 * ViewHolder in the row tag caches the child views, so recycled rows skip the lookups. The badge
 * is hidden for zero and shows a single character otherwise.
 */
package com.galbevel.gamelife.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.util.FaceConversionUtil;

import java.util.List;

public class GfriendListAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount, getItem and getView read it on every call.
     */
    private List<GfriendMsgVO> gfriendMsgEntityList; // 消息列表数据
    private LayoutInflater mInflater;
    private Context context;
    private ImageLoader mImageLoader; // 图片缓存

    public GfriendListAdapter(Context context,
            List<GfriendMsgVO> gfriendMsgEntityList) {
        this.gfriendMsgEntityList = gfriendMsgEntityList;
        /** 获取LayoutInflater */
        mInflater = LayoutInflater.from(context);
        this.context = context;
        mImageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return gfriendMsgEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return gfriendMsgEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GfriendMsgVO gfriendMsgEntity = gfriendMsgEntityList.get(position);

        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; afterwards the cached
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.g_firend_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.picIcon = (ImageView) convertView
                    .findViewById(R.id.picIcon);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.content);
            viewHolder.messagePic = (ImageView) convertView
                    .findViewById(R.id.message_pic);
            viewHolder.newMessageText = (TextView) convertView
                    .findViewById(R.id.newMessageText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(gfriendMsgEntity.getTitle());
        // The content goes through FaceConversionUtil so the TextView receives the returned
        // SpannableString rather than the plain string.
        SpannableString spannableString = FaceConversionUtil.getInstace()
                .getExpressionString(context, gfriendMsgEntity.getContent());
        viewHolder.content.setText(spannableString);
        viewHolder.time.setText(gfriendMsgEntity.getDate());
        mImageLoader.DisplayImage(gfriendMsgEntity.getPicUrl(),
                viewHolder.picIcon);

        // 小红点的更新
        if (gfriendMsgEntity.getNewMsgSize() != 0) {
            viewHolder.newMessageText.setVisibility(View.VISIBLE);
            if (gfriendMsgEntity.getNewMsgSize() > 9) {
                viewHolder.newMessageText.setText("N");
            } else {
                // Concatenating with "" turns the int count into text; passing the int itself to
                // setText would make Android treat it as a string resource id.
                viewHolder.newMessageText.setText(""
                        + gfriendMsgEntity.getNewMsgSize());
            }
        } else {
            viewHolder.newMessageText.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        public ImageView picIcon;
        public ImageView messagePic;
        public TextView time;
        public TextView title;
        public TextView content;
        public TextView newMessageText;// 新消息个数提示红点view
    }

}
