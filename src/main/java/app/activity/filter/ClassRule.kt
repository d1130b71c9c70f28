/*
 * Pairs a class with a string tag; one exist overload matches on class alone and the other on
 * class and tag, and a null argument or unset class gives false.
 */
package app.activity.filter

import java.io.Serializable

class ClassRule : Serializable {
    var className: Class<*>? = null
    var obj: String? = null

    /**
     * 是否存在
     */
    fun exist(clazz: Class<*>?, tag: String?): Boolean {
        return if (clazz == null || className == null || tag == null) false else clazz == className && tag == obj
    }

    /**
     * 是否存在
     */
    fun exist(clazz: Class<*>?): Boolean {
        return if (clazz == null || className == null) false else clazz == className
    }
}
