/*
 * Forwards to Navigator.releaseResources; call it before the screens are closed.
 */
package helper

import app.check.Navigator

/**
 * Leaving the app: releases the presenters and page statistics before the screens close.
 */
object AppExitHelper {
    fun prepareExit() {
        Navigator.releaseResources()
    }
}
