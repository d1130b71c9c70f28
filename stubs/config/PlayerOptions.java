// Stand-in for the Aliyun Player SDK (not served by any registry): the cache settings given to a
// player with K(...): cache on/off, cache folder, how long and how much may be cached.
package config;

public class PlayerOptions {
    public boolean enableCache = false;
    public long cacheExpire = 0L;
    public String cacheDir = null;
    public int maxCacheSize = 0;
}
