/*
 * Declares how a player accepts a bit-stream source or a URL source.
 */
package app.saas.player;

import com.aliyun.player.h_2;
import com.aliyun.player.source.BitStreamSource;
import com.aliyun.player.source.UrlSource;

public interface SourceSetter extends h_2 {
    void setBitStreamSource(BitStreamSource bitStreamSource);

    void T(UrlSource urlSource);
}
