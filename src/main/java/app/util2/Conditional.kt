/*
 * Picks one of two values, treating a null condition the same as false.
 */
package app.util2

fun <T> select(condition: Boolean?, ifTrue: T, ifFalse: T): T {
    return if (condition == true) {
        ifTrue
    } else {
        ifFalse
    }
}
