/*
 * Single-method fun interface, so a Kotlin lambda can serve as the callback.
 */
package login

/**
 * The account and password typed into the teacher account dialog.
 */
fun interface LoginCallback {
    fun onLogin(name: String, password: String)
}
