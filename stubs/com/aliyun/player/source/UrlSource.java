// Stand-in for the Aliyun Player SDK (not served by any registry): a play source given by URL;
// callers write the URL into field e.
package com.aliyun.player.source;

public class UrlSource {
    public String e = null;
}
