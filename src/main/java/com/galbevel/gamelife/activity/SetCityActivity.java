package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.SpinnerTextAdapter;
import com.galbevel.gamelife.data.CityData;
import com.galbevel.gamelife.data.UserHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a province and city. Spinner positions persist in default SharedPreferences
 * under "provice_item" and "city_item". The chosen location code is sent through editUserInfo.
 */
public class SetCityActivity extends Activity {

    private static final String TAG = "SetCityActivity";

    private ImageView mBackButton;
    private TextView mTitleText;
    private RelativeLayout mTopLayout;
    private Spinner mProvinceSpinner;
    private Spinner mCitySpinnner;
    private Button mSaveButton;

    private List<String> mProvinceName, mCityList, mLocationCodeList;
    private Map<String, List<String>> mCityProvinceMap;
    private String mLocationCode;
    private SharedPreferences mSharedPreferences;

    /**
     * The progress dialog is cancelled for every reply. Any obj is toasted before the what is
     * checked.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //cancel progress dialog
            ToastUtils.cancelProgressDialog(SetCityActivity.this);

            String strInfo;
            if (msg.obj != null) {
                strInfo = msg.obj.toString();
                ToastUtils.showTextToast(SetCityActivity.this, strInfo);
            }

            switch (msg.what) {
                // city saved successfully
                case Constant.Message.MESSAGE_SET_NAME_SUCCESS:
                    ToastUtils.showTextToast(SetCityActivity.this, R.string.set_city_success);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_city);

        //add activity object to ativitySet to manage activity
        ActivityManager.getInstance().addActivity(this);

        mTitleText = (TextView) findViewById(R.id.topTitle);
        mTitleText.setText(getText(R.string.set_city));

        mProvinceSpinner = (Spinner) findViewById(R.id.province_spinner);
        mCitySpinnner = (Spinner) findViewById(R.id.city_spinner);
        mSaveButton = (Button) findViewById(R.id.saveButton);

        binView();

        // City data must be loaded before initial(), which builds the spinners from these lists
        // and maps.
        CityData.getInstance().loadCityDataList(SetCityActivity.this);
        mProvinceName = CityData.getInstance().getProvinceName();
        mCityProvinceMap = CityData.getInstance().getCityProvinceMap();
        mCityList = CityData.getInstance().getCityList();
        mLocationCodeList = CityData.getInstance().getLocationCodeList();

        initial();

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    GiantLog.d(TAG, "mLocation code:" + mLocationCode);
                    // Only the location code is sent; the other fields go as empty strings.
                    UserHelper.editUserInfo(SetCityActivity.this, "", "", mLocationCode, "", mUiHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //when select item,will respond to OnItemSelectedListener
        mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Lists are keyed "provice" + position and "location_code" + position and are
                // parallel, so a city position indexes both. Every province position needs both
                // keys.
                mCityList = mCityProvinceMap.get("provice" + position);
                mLocationCodeList = mCityProvinceMap.get("location_code"
                        + position);

                SpinnerTextAdapter arrayAdapter = new SpinnerTextAdapter(SetCityActivity.this,
                        android.R.layout.simple_dropdown_item_1line,
                        mCityList.toArray(new String[0]));

                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCitySpinnner.setAdapter(arrayAdapter);
                // The saved city is restored only when the saved province is reselected. Otherwise
                // the city spinner starts at its first item. The province position is saved
                // afterwards, so this comparison uses the earlier value.
                if (position == mSharedPreferences.getInt("provice_item", 0)) {
                    mCitySpinnner.setSelection(mSharedPreferences.getInt("city_item", 0));
                }
                mSharedPreferences.edit().putInt("provice_item", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mCitySpinnner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The location code comes from the list parallel to the city names, at the same
                // position.
                if (mLocationCodeList != null) {
                    mLocationCode = mLocationCodeList.get(position);
                }
                GiantLog.d(TAG, "location Code:" + mLocationCode);

                // Saved on every city selection, including the automatic selection after a new
                // city adapter is set.
                mSharedPreferences.edit().putInt("city_item", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void binView() {
        mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
        mBackButton = (ImageView) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(onClickListener);
        mTopLayout.setOnClickListener(onClickListener);
    }

    /**
     * @param inputStream
     * @return the lines read from inputStream
     */
    public static List<String> getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        List<String> listString = new LinkedList<String>();
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                listString.add(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listString;

    }

    /**
     * initial spinner
     */
    private void initial() {
        // Assigned here because both spinner listeners read it. First launch defaults to province
        // 0 and city 0.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetCityActivity.this);
        int proVinceItem = mSharedPreferences.getInt("provice_item", 0);
        int cityItem = mSharedPreferences.getInt("city_item", 0);
        SpinnerTextAdapter provinceAdapter = new SpinnerTextAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                mProvinceName.toArray(new String[0]));
        provinceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProvinceSpinner.setAdapter(provinceAdapter);
        provinceAdapter.notifyDataSetChanged();
        mProvinceSpinner.setSelection(proVinceItem);

        // Example: saved positions 2 and 5 read lists "location_code2" and "provice2", and the
        // code defaults to element 5.
        mLocationCodeList = mCityProvinceMap.get("location_code"
                + proVinceItem);
        // A code chosen earlier in this activity is kept rather than replaced by the saved
        // default.
        if (mLocationCode == null) {
            mLocationCode = mLocationCodeList.get(cityItem);
        }
        GiantLog.d(TAG, "proVinceItem:" + proVinceItem + "cityItem:"
                + cityItem + "mLocationCodeList" + mLocationCode);
        //initial default city data
        List<String> cityList = mCityProvinceMap.get("provice" + proVinceItem);
        SpinnerTextAdapter cityAdapter = new SpinnerTextAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                cityList.toArray(new String[0]));
        cityAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCitySpinnner.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
        mCitySpinnner.setSelection(cityItem);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int id = view.getId();
            switch (id) {
                case R.id.backButton:
                // The back arrow and the whole top bar both act as back.
                case R.id.topLayout:
                    onBackPressed();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking; onPause and onResume must stay paired.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
