/*
 * Appends a parameter to a URL: '?' is added when there is no query, '&' otherwise, and nothing
 * when the URL already has a query and ends in '&' or '?'.
 */
package cn.m4399.operate.extension.index;

public class UrlUtils {
    /**
     * 给 url 中加入参数
     */
    public static String appendParam(String url, String param) {
        final int queryStart = url.indexOf('?');
        if (queryStart != -1 && (url.endsWith("&") || url.endsWith("?"))) {
            // 如果最后一个字符为 & 或 ?，在尾部放入 name=value
            return new StringBuilder(url).append(param).toString();
        }

        // 否则，在尾部放入 ?name=value 或 &name=value
        final String prefix = queryStart == -1 ? "?" : "&";
        return new StringBuilder(url).append(prefix).append(param).toString();
    }
}
