/*
 * Static string helpers: they strip HTML to plain text, cut a suffix, take apart slash-separated
 * paths, and split or join semicolon-separated lists of file names or URLs. joinWithoutShowPaper
 * chains splitPaths and joinWithSeparator to drop show-paper entries from such a list.
 */
package app.exam.support;

import java.util.ArrayList;
import java.util.List;

import cn.seltenix.baselibrary.model.ImageItem;



public class StringUtils {

    public static String stripHtml(String html) {
        // Script and style blocks go first, with their content, then any remaining tags. The
        // whitespace pattern then removes every whitespace character, including spaces between
        // words. Example: <p>a b</p> gives ab.
        return html.replaceAll("<script[^>]*?>[\\s\\S]*?<\\/script>", "")
                .replaceAll("<style[^>]*?>[\\s\\S]*?<\\/style>", "")
                .replaceAll("<[^>]+>", "")
                .replaceAll("\\s*|\t|\r|\n", "")
                .trim();
    }

    public static String removeSuffix(String str, String suffix) {
        // A null or empty suffix returns str untouched; otherwise str must be non-null.
        if (suffix == null || suffix.length() < 1) {
            return str;
        }
        if (str.endsWith(suffix)) {
            return str.substring(0, str.length() - suffix.length());
        }
        return str;
    }

    public static String joinWithoutShowPaper(String fileNames) {
        List<String> filterNames = splitPaths(fileNames);
        List<String> nameList = new ArrayList<String>();;
        if(filterNames != null) {
            for (String dbPath : filterNames) {
                // Any entry containing _showPaper anywhere is dropped; null or empty input yields
                // an empty string.
                if (dbPath.contains("_showPaper")) {
                    continue;
                }
                nameList.add(dbPath);
            }
        }

        fileNames = joinWithSeparator(nameList, ';');
        return fileNames;
    }

    public static String getFileName(String filePath) {
        if(filePath == null || filePath.length() < 1) {
            return "";
        }
        // split drops trailing empty strings, so dir/v.mp4/ still yields v.mp4, and a path without
        // / returns itself.
        String[] parts = filePath.split("/");
        int len = parts.length;
        return parts[len - 1];
    }

    public static String getParentPath(String filePath) {
        if(filePath == null || filePath.length() < 1) {
            return "";
        }
        // A path with no / gives -1 here, which substring rejects with an exception, so the path
        // must contain at least one /.
        int len = filePath.lastIndexOf("/");
        return filePath.substring(0, len);
    }

    public static List<ImageItem> parseUrlList(String str) {
        // Input shorter than 3 characters after trimming gives null, not an empty list. Pieces are
        // not trimmed, and only the empty ones between ;; are skipped.
        if (str == null || str.trim().length() < 3) {
            return null;
        }
        String[] strings = str.split(";");
        List<ImageItem> nameList = new ArrayList<ImageItem>();
        for (String s : strings) {
            if (s.length() == 0) {
                continue;
            }
            ImageItem resource = new ImageItem();
            resource.setUrl(s);
            nameList.add(resource);
        }
        return nameList;
    }

    public static List<String> splitPaths(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        List<String> pathReport = new ArrayList<>();
        // Without ; the whole string becomes the only entry, even if blank; with ; blank entries
        // are dropped. Example: a;;b gives [a, b].
        if (!str.contains(";")) {
            pathReport.add(str);
            return pathReport;
        }
        String[] paths = str.split(";");
        // Input made only of ; splits to an empty array and returns null.
        if (paths.length == 0) {
            return null;
        }
        for (String aPath : paths) {
            if (!org.apache.commons.lang3.StringUtils.isBlank(aPath)) {
                pathReport.add(aPath);
            }
        }
        return pathReport;
    }

    public static String joinWithSeparator(List<String> list, char separator) {
        // Each item is followed by the separator, and the final separator is cut off. Example: [a,
        // b] builds a;b; and returns a;b, while an empty list returns an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i<list.size(); i++) {
            sb.append(list.get(i));
            sb.append(separator);
        }
        if (list.isEmpty()) {
            return "";
        } else {
            String res = sb.toString();
            return sb.substring(0, res.length() - 1);
        }
    }
}
