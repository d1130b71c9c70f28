// Stand-in for the Aliyun Player SDK (not served by any registry): an external subtitle source
// that a player only stores.
package subtitle;

public class Subtitle {
}
