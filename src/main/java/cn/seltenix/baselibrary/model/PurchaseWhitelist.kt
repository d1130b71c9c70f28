/*
 * Describes a purchase whitelist entry with raw dates, a buy window, status codes and formatted
 * string copies, all defaulting to empty or zero; a companion lazily builds one shared instance.
 */
package cn.seltenix.baselibrary.model

import java.io.Serializable

data class PurchaseWhitelist(
	var createdOn:String? = "",//创建日期
	var modifiedOn:String? = "",//修改日期

	var whiteId:String? = "",//白名单编号

	var startBuyTime:String? = "",//开始时间
	var endBuyTime:String? = "",//结束时间

	var blackUser:String? = "",//黑名单分级
	var prompt:String? = "",
	//开启状态 生效状态
	var effect:Int? = 0,
	var startStatus:Int? = 0,
	//格式化时间数据

	var endBuyTimeStr:String? = "",
	var startBuyTimeStr:String? = "",
	var effectStr:String? = "",
	var modifiedOnStr:String? = "",
	var createdOnStr:String? = ""

) : Serializable {
	companion object {
		@get:JvmName("obtainInstance")
		private var instance: PurchaseWhitelist? = null
			get() {
				if (field == null) {
					synchronized(PurchaseWhitelist::class.java) {
						// Rechecked under the class lock, so threads that both passed the first
						// check still create just one instance.
						if (field == null)
							field = PurchaseWhitelist()
					}
				}
				return field
			}

		fun getInstance(): PurchaseWhitelist? {
			return instance
		}
	}
}
