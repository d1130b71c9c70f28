// Stand-in for the Aliyun Player SDK (not served by any registry): an audio effect setting that a
// player only stores.
package audio;

public class AudioEffect {
}
