/*
 * Collects device facts for reporting: ids, model, MAC address, CPU and memory from /proc, OS and
 * app version, carrier and network type. Each getter catches its own failures, logs them and
 * returns an empty string, and emptyIfNull turns null platform values into empty strings, so
 * callers never get null. The /proc values come from readProcValue, which reopens and rescans the
 * file on every call.
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息（注册设备时上报）；取不到的项为""
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    /**
     * ANDROID_ID
     */
    public String getDeviceId() {
        try {
            return emptyIfNull(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            GiantLog.e(TAG, "get device id failed", e);
            return "";
        }
    }

    public String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a denied permission or a missing telephony service, ends in an
            // empty string.
            return emptyIfNull(tm.getDeviceId());
        } catch (Exception e) {
            GiantLog.e(TAG, "get imei failed", e);
            return "";
        }
    }

    /**
     * 机型
     */
    public String getDeviceType() {
        return emptyIfNull(Build.MODEL);
    }

    /**
     * Uses the application context of the Context passed in here, not the one given to the
     * constructor.
     */
    public String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            return emptyIfNull(wifiManager.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            GiantLog.e(TAG, "get mac address failed", e);
            return "";
        }
    }

    /**
     * /proc/cpuinfo中的Hardware，没有时取model name或Processor
     */
    public String getCpuName() {
        // Tries Hardware, then model name, then Processor, reading /proc/cpuinfo once per attempt;
        // if none is present the result is empty.
        String hardware = readProcValue("/proc/cpuinfo", "Hardware");
        if (hardware.length() > 0) {
            return hardware;
        }
        String modelName = readProcValue("/proc/cpuinfo", "model name");
        if (modelName.length() > 0) {
            return modelName;
        }
        return readProcValue("/proc/cpuinfo", "Processor");
    }

    /**
     * 系统版本，如"4.4"
     */
    public String getSdkVersion() {
        return emptyIfNull(Build.VERSION.RELEASE);
    }

    public String getVersionName() {
        try {
            return emptyIfNull(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            GiantLog.e(TAG, "get version name failed", e);
            return "";
        }
    }

    /**
     * 运营商名称
     */
    public String getNetWorkOpertor() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(tm.getNetworkOperatorName());
        } catch (Exception e) {
            GiantLog.e(TAG, "get network operator failed", e);
            return "";
        }
    }

    /**
     * 当前联网方式，如"WIFI"、"MOBILE"
     */
    public String getNetType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the result is an empty string rather than a type name.
            if (info == null) {
                return "";
            }
            return emptyIfNull(info.getTypeName());
        } catch (Exception e) {
            GiantLog.e(TAG, "get net type failed", e);
            return "";
        }
    }

    /**
     * /proc/meminfo中的MemTotal，如"1.85 GB"
     */
    public String getTotalMemory() {
        String memTotal = readProcValue("/proc/meminfo", "MemTotal");
        try {
            // MemTotal reads like 1942000 kB; the first token is kilobytes, so 1942000 becomes
            // 1988608000 bytes before formatting. An empty or non-numeric value makes parseLong
            // throw, and the method then returns an empty string.
            long kb = Long.parseLong(memTotal.split("\\s+")[0]);
            return Formatter.formatFileSize(mContext, kb * 1024);
        } catch (Exception e) {
            GiantLog.e(TAG, "get total memory failed", e);
            return "";
        }
    }

    /**
     * 读/proc文件中"key : value"行的value，没有时为""
     */
    private String readProcValue(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines with no colon or one at the very start; the key is trimmed
                // before comparing, so a key padded with tabs still matches, and the first match
                // wins.
                if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                    // Returns the trimmed text after the first colon, e.g. MemTotal:   1942000 kB
                    // gives 1942000 kB.
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            GiantLog.e(TAG, "read " + path + " failed", e);
        } finally {
            // reader stays null when opening failed, so close runs only on an opened reader; a
            // close failure is logged and leaves the result unchanged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    GiantLog.e(TAG, "close " + path + " failed", e);
                }
            }
        }
        return "";
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
