package app.activity.filter

/**
 * Marks a screen part that receives events while it is shown (see EventRegistrar).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Subscribe
