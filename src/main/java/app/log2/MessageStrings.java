/*
 * User-facing text constants, each written as Unicode escape sequences so the source file stays
 * ASCII. Callers use them by field name, and nothing here formats or joins them.
 */
package app.log2;

/**
 * Every field is a compile-time constant, so javac copies the value into each caller; after
 * changing a value, those callers must be rebuilt too.
 */
public class MessageStrings {
    public static final String invalidParams = "\u53c2\u6570\u4e0d\u6b63\u786e";
    public static final String requestFailed = "\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25";
    public static final String networkUnstable = "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u91cd\u65b0\u4e0a\u4f20";
    public static final String fileRejected = "\u6587\u4ef6\u63d0\u4ea4\u5931\u8d25(\u6587\u4ef6\u4e0d\u7b26\u5408\u8981\u6c42)";
    public static final String recordTimesUsedUp = "\u5f55\u5236\u6b21\u6570\u5df2\u7528\u5b8c";
    public static final String identityCheckStarting = "\u8bf7\u7a0d\u7b49\uff0c\u8eab\u4efd\u9a8c\u8bc1\u542f\u52a8\u4e2d";
    public static final String lessThanOneMinuteLeft = "\u60a8\u7684\u8003\u8bd5\u5269\u4f59\u65f6\u95f4\u4e0d\u8db31\u5206\u949f";
    public static final String fileUpload = "\u6587\u4ef6\u4e0a\u4f20";
    /**
     * videoSubmittingLeaveWarning and videoSubmittingLeaveNotice hold the same escape sequences,
     * so they compare equal and cannot be told apart by value.
     */
    public static final String videoSubmittingLeaveWarning = "\u89c6\u9891\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u4e0d\u8981\u79bb\u5f00APP";
    public static final String videoSubmittingLeaveNotice = "\u89c6\u9891\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u4e0d\u8981\u79bb\u5f00APP";
    public static final String secondaryVideoSubmittingLeaveWarning = "\u8f85\u673a\u89c6\u9891\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u4e0d\u8981\u79bb\u5f00APP";
    public static final String videoUploading = "\u89c6\u9891\u4e0a\u4f20\u4e2d";
    /**
     * The only constant that ends in a plain space, which keeps any text appended after it apart
     * from the prefix.
     */
    public static final String uploadingPrefix = "\u6b63\u5728\u4e0a\u4f20 ";
    public static final String videoSubmittingCloseWarning = "\u89c6\u9891\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u4e0d\u8981\u5173\u95ed\u6b64\u754c\u9762";
    public static final String secondaryVideoSubmittingCloseWarning = "\u8f85\u673a\u89c6\u9891\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u4e0d\u8981\u5173\u95ed\u6b64\u754c\u9762";
    public static final String uploadDoneSubmitting = "\u4e0a\u4f20\u5b8c\u6210\uff0c\u6b63\u5728\u63d0\u4ea4...";
    public static final String uploadTip = "\u4e0a\u4f20\u63d0\u793a";
    public static final String submittingUploadContent = "\u6b63\u5728\u63d0\u4ea4\u4e0a\u4f20\u5185\u5bb9...";
    public static final String videoSubmitted = "\u89c6\u9891\u5df2\u63d0\u4ea4\u6210\u529f";
    public static final String secondaryVideoSubmitted = "\u8f85\u673a\u89c6\u9891\u5df2\u63d0\u4ea4\u6210\u529f";
    public static final String completed = "\u5df2\u5b8c\u6210";
    public static final String videoUploadFailed = "\u89c6\u9891\u4e0a\u4f20\u5931\u8d25";
    public static final String uploadFailed = "\u4e0a\u4f20\u5931\u8d25";
    public static final String videoSubmitFailedChangeNetwork = "\u89c6\u9891\u63d0\u4ea4\u5931\u8d25,\u5efa\u8bae\u60a8\u66f4\u6362\u7a33\u5b9a\u7684\u7f51\u7edc\u73af\u5883\u518d\u8bd5";
    public static final String videoFileTampered = "\u8be5\u89c6\u9891\u6587\u4ef6\u5df2\u88ab\u7be1\u6539\uff0c\u65e0\u6cd5\u63d0\u4ea4!";
    public static final String videoFileProcessing = "\u5f53\u524d\u89c6\u9891\u6587\u4ef6\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u540e\u518d\u70b9\u51fb\u4e0a\u4f20";
    public static final String recordAndStoragePurpose = "\u8fdb\u884c\u8bed\u97f3\u53ca\u89c6\u9891\u5f55\u5236\u53ca\u6587\u4ef6\u5b58\u50a8\u8bfb\u5199";
    public static final String confirmShowPaperEarly = "\u8003\u8bd5\u65f6\u95f4\u5c1a\u672a\u7ed3\u675f\uff0c\u662f\u5426\u63d0\u524d\u5c55\u793a\u8bd5\u5377\uff1f";
    public static final String confirmStopRecordingEarly = "\u8003\u8bd5\u65f6\u95f4\u5c1a\u672a\u7ed3\u675f\uff0c\u786e\u5b9a\u505c\u6b62\u5f55\u5236\u5417\uff1f";
}
