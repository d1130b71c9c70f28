package cn.seltenix.baselibrary.model

import java.io.Serializable

/**
 * 系统参数配置实体类
 */
data class YksSysKeyValuesObj(
    /** 人像识别开关 */
    var faceRecognitionSwitch: String = "2",
    var inviteCodeSwitch: String = "2",
    var imageCodeSwitch: String = "2"
) : Serializable
