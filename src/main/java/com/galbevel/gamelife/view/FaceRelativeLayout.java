/*
 * Inflates the chat input bar into itself and runs its face picker. The face button toggles the
 * picker panel and hides the soft keyboard when opening it. The panel is a ViewPager whose pages
 * are GridViews of up to PAGE_FACE_SIZE faces, taken in table order from the FaceConversionUtil
 * singleton. Pages are built on the first opening that finds a non-empty table, and a tapped
 * face's text is inserted at the cursor as an image span.
 */
package com.galbevel.gamelife.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.util.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入栏: 输入框、发送按钮和表情选择框(custom_facerelativelayout)
 */
public class FaceRelativeLayout extends RelativeLayout {

    /** 每页表情的列数 */
    private static final int FACE_COLUMNS = 7;
    /** 每页表情的个数 */
    private static final int PAGE_FACE_SIZE = FACE_COLUMNS * 3;

    private View mFaceChoose; // 表情选择框
    private ViewPager mViewPager; // 表情页
    private EditText mEditText; // 聊天输入框
    /**
     * Holds one GridView per page, built by initViewPager and read by FacePagerAdapter; the views
     * are kept here and re-added, never recreated.
     */
    private List<View> mPageViews = new ArrayList<View>();

    public FaceRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_facerelativelayout, this);
        mFaceChoose = findViewById(R.id.ll_facechoose);
        mViewPager = (ViewPager) findViewById(R.id.vp_contains);
        mEditText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_face).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFaceChoose.getVisibility() == View.VISIBLE) {
                    mFaceChoose.setVisibility(View.GONE);
                } else {
                    // 表情表在后台读入, 首次显示时再生成表情页
                    if (mPageViews.isEmpty()) {
                        // If the table is still empty at this moment no page is added, so the next
                        // opening tries again.
                        initViewPager();
                    }
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mFaceChoose.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 隐藏表情选择框
     *
     * @return 表情选择框原先是否显示
     */
    public boolean hideFaceView() {
        if (mFaceChoose.getVisibility() == View.VISIBLE) {
            mFaceChoose.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * 按表情表生成表情页, 每页一个表情网格
     */
    private void initViewPager() {
        // Takes the keys in the map's iteration order, which for the LinkedHashMap filled by
        // getFileText is the order of the table's lines.
        List<String> faceList = new ArrayList<String>(FaceConversionUtil.getInstace().getFaceMap().keySet());
        for (int i = 0; i < faceList.size(); i += PAGE_FACE_SIZE) {
            // Slices 21 faces per page: 45 faces give pages starting at 0, 21 and 42, holding 21,
            // 21 and 3 faces. Math.min keeps the last slice in range.
            final List<String> pageFaces = faceList.subList(i, Math.min(i + PAGE_FACE_SIZE, faceList.size()));
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(FACE_COLUMNS);
            gridView.setAdapter(new FaceAdapter(pageFaces));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts within this page, so it indexes pageFaces directly.
                    String faceText = pageFaces.get(position);
                    // 在光标处插入表情文字, 输入框里显示为表情图片
                    int index = mEditText.getSelectionStart();
                    // getSelectionStart is -1 when the field has no cursor; the face is then
                    // appended at the end.
                    if (index < 0) {
                        index = mEditText.getText().length();
                    }
                    // The inserted SpannableString carries the ImageSpan, so the field holds the
                    // bracket text but shows the image.
                    mEditText.getText().insert(index,
                            FaceConversionUtil.getInstace().getExpressionString(getContext(), faceText));
                }
            });
            mPageViews.add(gridView);
        }
        // The adapter is set after every page exists, so getCount reports the final number of
        // pages.
        mViewPager.setAdapter(new FacePagerAdapter());
    }

    private class FacePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mPageViews and is added again when the user
            // pages back.
            container.removeView((View) object);
        }
    }

    private class FaceAdapter extends BaseAdapter {

        private List<String> mFaces;
        /**
         * Taken when the adapter is created and used to find each face's image.
         */
        private Map<String, Integer> mFaceMap = FaceConversionUtil.getInstace().getFaceMap();

        FaceAdapter(List<String> faces) {
            mFaces = faces;
        }

        @Override
        public int getCount() {
            return mFaces.size();
        }

        @Override
        public Object getItem(int position) {
            return mFaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView faceImage;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, null);
                faceImage = (ImageView) convertView.findViewById(R.id.item_iv_face);
                // Caches the ImageView in the tag so recycled rows skip findViewById.
                convertView.setTag(faceImage);
            } else {
                faceImage = (ImageView) convertView.getTag();
            }
            faceImage.setImageResource(mFaceMap.get(mFaces.get(position)));
            return convertView;
        }
    }
}
