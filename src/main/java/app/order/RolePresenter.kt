package app.order

import android.app.Activity
import app.activity.ActivityResource
import app.pay3.ApiAddress

/**
 * Presenter that sends a phone number together with a role type.
 */
class RolePresenter(activity: Activity) : ActivityResource(activity) {
    val roleRequestCode = 4001
    val secondRequestCode = 4002

    fun applyRole(phone: String?) {
        val params = HashMap<String, Any?>()
        params["phone"] = phone
        params["roleType"] = 400
        val addressPath = ApiAddress.Account.addAdress1
        // The request is tagged with roleRequestCode, but this class overrides no response
        // callback.
        request(addressPath, params, null, roleRequestCode)
    }
}
