/*
 * Builds server and image URLs from fixed hosts, and resolves an image to a locally cached file
 * when one with a matching name exists.
 */
package com.dranonix.capucino.manager;

import android.text.TextUtils;

import com.dranonix.capucino.R;
import com.dranonix.capucino.app.ApiServer;

import java.io.File;
import java.util.List;

import org.ql.bundle.utils.StringUtils;

public class ApiManager {
    public static final String IMG_PERVIEW_NO_W = File.separator + "t";
    public static final String IMG_BIG_NO_W = File.separator + "fit";

    public static final String IMG_PERVIEW = IMG_PERVIEW_NO_W;
    public static final String IMG_BIG = IMG_BIG_NO_W;

    public static String IMG_HOST = "https://img-host.example/";

    public static String createRequestURL(String url) {
        return ApiServer.RELEASE_HOST + url;
    }

    /**
     * Returns either a URL string or, when the path is null, a placeholder drawable resource id.
     */
    public static Object createImgURL(String imgPath) {
        return createImgURL(imgPath, "");
    }

    public static Object createImgURL(String imgPath, String sizePercent) {
        if (imgPath != null) {
            if (imgPath.contains("http") || imgPath.contains("storage")) {
                return imgPath;
            } else {
                return IMG_HOST + StringUtils.null2Length0(imgPath) + sizePercent;
            }
        }
        return R.mipmap.icon_place_img;
    }

    private List<String> filesName;

    public String getImgPath(String imgUrl, String cacheDirPath) {
        // The name list is loaded on the first call and reused by later calls.
        if (filesName == null)
            filesName = CacheManager.getInstance().getFilesName(cacheDirPath);
        if (filesName != null && filesName.size() > 0) {
            String result = "";
            for (String fileName : filesName) {
                // Cached names are the URL with IMG_HOST removed and slashes replaced by
                // underscores, so "a/b.jpg" matches "a_b.jpg".
                if (fileName.equals(imgUrl.replace(IMG_HOST, "").replace("/", "_"))) {
                    result = fileName;
                }
            }
            // With no match, the result is the remote preview URL, the same as when the cache list
            // is empty.
            if (TextUtils.isEmpty(result))
                return IMG_HOST + imgUrl + IMG_PERVIEW_NO_W;
            else
                return cacheDirPath + result;
        }

        return IMG_HOST + imgUrl + IMG_PERVIEW_NO_W;
    }
}
