/*
 * Keeps app-wide fixed values as static fields shared by the process: two key and id strings, a
 * preference key, a fixed image address, local storage locations derived from external storage,
 * the permission list the app needs, and default case category and brand IDs.
 */
package com.dranonix.capucino.app;

import android.Manifest;
import android.os.Environment;

import java.io.File;

import org.ql.bundle.utils.SDCardUtils;

public class Constants {

    public final static String AES_KEY = "YOUR_AES_KEY_16B";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String SP_ARG_AUTO_CACHE = "sp_arg_auto_cache";

    public static final String headUrl = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1545894876824&di=95356d1ccacea356fbe701ece4808099&imgtype=0&src=http%3A%2F%2Fimg.duoziwang.com%2F2016%2F12%2F17%2F10265444093.jpg";

    /**
     * Created during class initialization from SDCardUtils.getSDCardPath(), so the path is fixed
     * the first time Constants is touched; building the File object creates nothing on disk.
     */
    public static final File file = new File(SDCardUtils.getSDCardPath(), "htt");
    /**
     * Evaluated once at class load from Environment.getExternalStorageDirectory(). It ends with
     * '/', which lets DIR_IMAGE append image/ directly.
     */
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "capucino/";
    public static final String SDCARD_PRODUCT_PATH = SDCARD_ROOT_PATH + File.separator + "product/";
    public static final String SDCARD_CASE_PATH = SDCARD_ROOT_PATH + File.separator + "case/";
    public static final String DIR_IMAGE = SDCARD_ROOT_PATH + "image/";

    /**
     * App 所需要获取的权限
     */
    public final static String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,     //获取录音权限
            Manifest.permission.CALL_PHONE,};

    /**
     * 案例默认栏目-精选案例的 category_id
     */
    public static final String CASES_DEFAULT_TYPE_ID = "2";

    /**
     * 案例默认栏目-精选案例的 品牌ID
     */
    public static final String BRAND_ID = "2";
}
