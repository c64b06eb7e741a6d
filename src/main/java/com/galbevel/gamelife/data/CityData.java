/*
 * Singleton that turns the raw resource base_location into city and province lookup tables.
 * loadCityDataList reads the resource as UTF-8 lines through getString, and mapDataToLocation
 * splits each line on commas. It records each location code's city name, collects province ids in
 * first-seen order, and then groups city names and location codes per province. Per-province lists
 * are stored in one map under index-based keys, and province names go into mProvinceName at the
 * same index. The list getters and getCityProvinceMap return null until loadCityDataList has run;
 * the code-to-name map starts empty and each load adds to it without clearing it.
 */
package com.galbevel.gamelife.data;

import android.content.Context;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.Location;
import com.galbevel.gamelife.util.GiantLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * assemble city data
 */

public class CityData {

    private static final String TAG = "CityData";
    private static CityData instance = new CityData();
    private List<String> mCityList;
    private List<String> mProvinceName;
    private List<String> mLocationCodeList;
    private Map<String, List<String>> mCityProvinceMap;
    /**
     * Location code to city name; a code seen twice keeps the last city name read.
     */
    private Map<String, String> cityCodeMapToName = new HashMap<>();

    public Map<String, String> getCityCodeMapToName() {
        return cityCodeMapToName;
    }

    public void setCityCodeMapToName(Map<String, String> cityCodeMapToName) {
        this.cityCodeMapToName = cityCodeMapToName;
    }

    public List<String> getProvinceName() {
        return mProvinceName;
    }


    public List<String> getCityList() {
        return mCityList;
    }

    public List<String> getLocationCodeList() {
        return mLocationCodeList;
    }


    /**
     * Keys are "provice" + i for city names and "location_code" + i for location codes, where i is
     * the province's position in getProvinceName.
     */
    public Map<String, List<String>> getCityProvinceMap() {
        return mCityProvinceMap;
    }


    private void CityData() {

    }

    public static CityData getInstance() {
        return instance;
    }

    /**
     * load city data from resource "R.raw.base_location"
     */
    public void loadCityDataList(Context context) {
        // Fresh lists are created on every call, so a second load replaces the earlier lists
        // rather than appending to them.
        mProvinceName = new ArrayList<String>();
        mCityList = new ArrayList<String>();
        mLocationCodeList = new ArrayList<String>();
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.base_location)) {
            List<String> dataList = getString(inputStream);
            mapDataToLocation(dataList);
            // An empty resource makes get(0) throw IndexOutOfBoundsException, which this
            // IOException handler does not catch.
            GiantLog.d("tag", "read str:" + dataList.get(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns every line of the stream, without line terminators, in file order; a read error is
     * printed and the lines read before it are returned.
     */
    public static List<String> getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        List<String> list = new LinkedList<>();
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
                list.add(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes repeats in place, keeping the first occurrence of each element in its original
     * position, and returns the same list object; for example [11, 12, 11] becomes [11, 12].
     */
    private List removeDuplicateWithOrder(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return list;
    }

    private void mapDataToLocation(List<String> dataList) {
        List<Location> list = new ArrayList<Location>();
        List<String> proVinceIdList = new ArrayList<String>();
        for (int i = 0; i < dataList.size(); i++) {
            String line = dataList.get(i);
            if (line != null) {
                // A line needs at least six comma-separated fields, else indexing throws; for
                // "a,1101,11,P,b,C" the code is 1101, the province id 11, the province P and the
                // city C, and fields 0 and 4 are not read.
                String[] lineSplit = line.split(",");
                String locationCode = lineSplit[1];
                String provinceId = lineSplit[2];
                String provinceName = lineSplit[3];
                String cityName = lineSplit[5];
                Location location = new Location();
                location.setCity(cityName);
                location.setLocationCode(locationCode);
                location.setProvince(provinceName);
                location.setProvinceId(provinceId);
                getCityCodeMapToName().put(locationCode, cityName);
                list.add(location);
                proVinceIdList.add(provinceId);
                // Deduplicating after each add keeps proVinceIdList distinct and in the order
                // provinces first appear.
                proVinceIdList = removeDuplicateWithOrder(proVinceIdList);
            }
        }
        mCityProvinceMap = new HashMap<>();
        Map<String, List<Location>> mapLocation = new HashMap<String, List<Location>>();
        for (int i = 0; i < proVinceIdList.size(); i++) {
            List<String> cityList = new ArrayList<String>();
            List<String> locationCodeList = new ArrayList<String>();
            List<Location> cityMap = new ArrayList<Location>();
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getProvinceId().equals(proVinceIdList.get(i))) {
                    Location location = new Location();
                    location.setLocationCode(list.get(j).getLocationCode());
                    location.setCityId(list.get(j).getCityId());
                    location.setCity(list.get(j).getCity());
                    location.setProvince(list.get(j).getProvince());
                    cityList.add(list.get(j).getCity());
                    locationCodeList.add(list.get(j).getLocationCode());
                    cityMap.add(location);
                }
            }
            String keyProvince = "provice" + i;
            String keyCode = "location_code" + i;
            mCityProvinceMap.put(keyProvince, cityList);
            mCityProvinceMap.put(keyCode, locationCodeList);
            mapLocation.put(keyProvince, cityMap);
            // Each province id came from at least one parsed line, so cityMap has an entry and
            // get(0) gives that province's name, stored at index i to match the map keys.
            mProvinceName.add(mapLocation.get(keyProvince).get(0).getProvince());
        }
    }


}
