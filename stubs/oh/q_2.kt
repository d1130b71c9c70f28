// Stands in for kotlin.internal.RequireKotlinVersionKind (Kotlin stdlib), which is internal to the
// stdlib and so cannot be named from this project: the kind of version that oh.p_2 requires.
package oh

enum class q_2 {
    LANGUAGE_VERSION,
    COMPILER_VERSION,
    API_VERSION,
}
