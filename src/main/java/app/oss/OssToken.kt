package app.oss

/**
 * STS token for object storage, as returned in `data` by the app server's security-token request
 * (ApiEndpoints.ExamPaths.securityTokenUrl): where to upload (endpoint, bucket) and the temporary
 * credentials.
 */
data class OssToken(
    var endpoint: String = "",
    var bucket: String = "",
    var accessKeyId: String? = null,
    var accessKeySecret: String? = null,
    var securityToken: String? = null,
)
