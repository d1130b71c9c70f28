/*
 * Exposes a single value in four typed forms: boxed Integer, primitive long, String and boxed
 * Long. Each implementor decides how those forms relate to one another.
 */
package cn.seltenix.fenrezo.model;

public interface ValueSource {
    /**
     * 返回Integer类型的值
     */
    Integer getIntegerValue();

    /**
     * 返回long类型的值
     */
    long getLongValue();

    /**
     * 返回String类型的值
     */
    String getStringValue();

    /**
     * 返回Long类型的值
     */
    Long getBoxedLongValue();
}
