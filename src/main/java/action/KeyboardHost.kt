package action

/**
 * A screen part that hosts text input.
 */
interface KeyboardHost
