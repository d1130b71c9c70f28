/*
 * Keeps one lazily created shared holder whose image engine starts as GlideImageEngine.instance.
 * After clearInstance, the next getOrCreateInstance builds a fresh holder with that default
 * engine.
 */
package app.picture

import app.check.GlideImageEngine
import com.luck.picture.lib.engine.ImageEngine

/**
 * 图片选择引擎持有者 — 单例容器
 */
internal class ImageEngineHolder {

    companion object {
        private var instance: ImageEngineHolder? = null

        /**
         * 获取或创建单例
         */
        fun getOrCreateInstance(): ImageEngineHolder? {
            if (instance == null) {
                instance = ImageEngineHolder()
            }
            return instance
        }

        /**
         * 销毁单例
         */
        fun clearInstance() {
            if (instance != null) {
                // The engine is nulled first, so code still holding the old holder sees no engine.
                instance?.imageEngine = null
                instance = null
            }
        }
    }

    /** 图片加载引擎 */
    var imageEngine: ImageEngine? = GlideImageEngine.instance
}
