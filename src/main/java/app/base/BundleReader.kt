/*
 * Reads typed values from the optional Bundle returned by getBundle; every reader tolerates a null
 * bundle, giving null for object types and the given default, or zero or false, for primitives.
 */
package app.base

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

interface BundleReader {
    fun getBundle(): Bundle?

    fun getStringValue(name: String): String? {
        return getBundle()?.getString(name)
    }

    /**
     * The Value readers fix the default at zero, so a stored 0 and a missing key give the same
     * result.
     */
    fun getIntValue(name: String): Int {
        return getInt(name, 0)
    }

    fun getLongValue(name: String): Long {
        return getLong(name, 0L)
    }

    fun getFloatValue(name: String): Float {
        return getFloat(name, 0.0f)
    }

    fun getDoubleValue(name: String): Double {
        return getDouble(name, 0.0)
    }

    fun getStringList(name: String): ArrayList<String>? {
        return getBundle()?.getStringArrayList(name)
    }

    fun getIntegerList(name: String): ArrayList<Int>? {
        return getBundle()?.getIntegerArrayList(name)
    }

    /**
     * The cast to S is unchecked: only Serializable is enforced here, so a value of another type
     * fails where the caller uses it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <S : Serializable> getSerializable(name: String): S? {
        return getBundle()?.getSerializable(name) as S?
    }

    fun <P : Parcelable> getParcelable(name: String): P? {
        return getBundle()?.getParcelable<P>(name)
    }

    fun getBoolean(name: String, defValue: Boolean): Boolean {
        // The elvis only covers a null bundle; a missing key is already answered with defValue by
        // Bundle itself.
        return getBundle()?.getBoolean(name, defValue) ?: defValue
    }

    fun getBooleanValue(name: String): Boolean {
        return getBoolean(name, false)
    }

    fun getInt(name: String, defValue: Int): Int {
        return getBundle()?.getInt(name, defValue) ?: defValue
    }

    fun getLong(name: String, defValue: Long): Long {
        return getBundle()?.getLong(name, defValue) ?: defValue
    }

    fun getFloat(name: String, defValue: Float): Float {
        return getBundle()?.getFloat(name, defValue) ?: defValue
    }

    fun getDouble(name: String, defValue: Double): Double {
        return getBundle()?.getDouble(name, defValue) ?: defValue
    }
}
