/*
 * Wraps image URLs in ImageItem objects, either by splitting a single comma-joined string or by
 * taking a list of strings.
 */
package app.check;

import cn.seltenix.baselibrary.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageUrlParser {
    /**
     * 将逗号分隔的url字符串转换成ImageItem列表
     */
    public static List<ImageItem> parseImageUrls(String urlsStr) {
        // Blank or null input gives null rather than an empty list.
        if (urlsStr == null || urlsStr.trim().length() == 0) {
            return null;
        }

        List<ImageItem> list = null;
        String[] urls;
        int index = urlsStr.indexOf("x-oss-process=image/resize,");
        if (index == -1) {
            // Inner empty entries are kept, so "a,,b" gives three items; String.split drops
            // trailing empty ones.
            urls = urlsStr.split(",");
            if (urls != null && urls.length != 0) {
                list = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    ImageItem imageInfo = new ImageItem();
                    imageInfo.setUrl(url);
                    list.add(imageInfo);
                }
            }
        } else {
            urls = urlsStr.split(",http");
            if (urls != null && urls.length != 0) {
                list = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    String url = urls[i];
                    if (!url.startsWith("http")) {
                        url = "http" + url;
                    }
                    ImageItem imageInfo = new ImageItem();
                    imageInfo.setUrl(url);
                    list.add(imageInfo);
                }
            }
        }
        return list;
    }

    /**
     * 将图片url列表转换成ImageItem列表
     *
     * @param urlList 图片url列表
     * @return ImageItem列表，输入为空时返回null
     */
    public static List<ImageItem> wrapUrls(List<String> urlList) {
        // Each string, even null, is wrapped unchanged; empty or null input gives null.
        if (urlList == null || urlList.size() == 0) {
            return null;
        }
        List<ImageItem> files = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            ImageItem imageInfo = new ImageItem();
            imageInfo.setUrl(urlList.get(i));
            files.add(imageInfo);
        }
        return files;
    }
}
