/*
 * Repeatable annotation that tags declarations with a required version string, plus an optional
 * error code, level, message and q_2 kind.
 */
package oh

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.TYPEALIAS
)
/**
 * With SOURCE retention the compiler drops it, so reflection never sees it.
 */
@Retention(AnnotationRetention.SOURCE)
@Repeatable
@SinceKotlin("1.2")
annotation class p_2(

    val version: String,
    val errorCode: Int = -1,
    val level: DeprecationLevel = DeprecationLevel.ERROR,
    val message: String = "",
    val versionKind: q_2 = q_2.LANGUAGE_VERSION,
)
