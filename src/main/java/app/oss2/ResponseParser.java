package app.oss2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.zip.CheckedInputStream;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.utils.CaseInsensitiveHashMap;
import com.alibaba.sdk.android.oss.internal.ResponseMessage;
import com.alibaba.sdk.android.oss.model.OSSResult;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Http response parser class that parse the http response to a specific result object.
 *
 * @param <T> The class type
 */
public abstract class ResponseParser<T extends OSSResult> implements com.alibaba.sdk.android.oss.internal.ResponseParser<T> {

    @Override
    public T parse(ResponseMessage response) throws IOException {

        T result = null;
        try {
            // The result class comes from the subclass's type argument. A subclass must directly
            // extend ResponseParser with a concrete result class that has a public no-argument
            // constructor; otherwise the cast or newInstance fails as an IOException.
            Type superClassType = getClass().getGenericSuperclass();
            Type resultType = ((ParameterizedType) superClassType).getActualTypeArguments()[0];
            result = ((Class<T>) resultType).newInstance();
            if (result != null) {
                //将http返回的请求ID的内容保存至T class中，及http返回的内容和Result相关联
                result.setRequestId(response.getHeaders().get("x-oss-request-id"));
                result.setStatusCode(response.getStatusCode());
                result.setResponseHeader(parseHeaders(response.getResponse()));
                // check checksums
                applyChecksums(result, response);

                // 解析http返回的内容到T中
                result = parseBody(response, result);
            }
        } catch (Exception e) {
            // Every failure, including a malformed CRC header, leaves as an IOException with the
            // original as its cause.
            IOException ioException = new IOException(e.getMessage(), e);
            e.printStackTrace();
            OSSLog.logThrowable2Local(e);
            throw ioException;
        } finally {
            // Runs on success and on failure; a subclass returning false keeps the response open
            // for its own reading.
            if (shouldCloseResponse()) {
                // close the response when there is an exception or it has to be closed.
                closeResponse(response);
            }
        }
        return result;
    }

    public final CaseInsensitiveHashMap<String, String> parseHeaders(Response response) {
        CaseInsensitiveHashMap<String, String> headMap = new CaseInsensitiveHashMap<String, String>();
        Headers headers = response.headers();
        for (int i=0; i< headers.size(); i++) {
            headMap.put(headers.name(i), headers.value(i));
        }
        return headMap;
    }

    public <Result extends OSSResult> void applyChecksums (Result result, ResponseMessage response) {
        //如果http response 里包含CRC，将其保存到result里
        InputStream inputStream = response.getContent();
        // Only a CheckedInputStream body supplies a checksum.
        if (inputStream != null && inputStream instanceof CheckedInputStream) {
            result.setClientCRC(((CheckedInputStream) inputStream).getChecksum().getValue());
        }
        String crc64Str = response.getHeaders().get("x-oss-hash-crc64ecma");
        if (crc64Str != null) {
            // The header holds an unsigned decimal. longValue keeps the low 64 bits, so
            // 18446744073709551615 becomes -1, and a non-numeric value throws
            // NumberFormatException.
            result.setServerCRC(new BigInteger(crc64Str).longValue());
        }
    }

    /**
     * Close the response.
     *
     * @param response {@link ResponseMessage}
     */
    public static void closeResponse(ResponseMessage response) {
        try {
            // Close errors are swallowed so they cannot replace the parse result or the exception
            // already in flight.
            response.close();
        } catch (Exception e) {
        }
    }


    /**
     * Whether to close the response when there is an exception during parsing or when finishing parsing. You can rewrite the value of this method parsing stream.
     */
    public boolean shouldCloseResponse() {
        return true;
    }

    /**
     * Parse the response body.
     *
     * @param response {@link ResponseMessage}
     * @param result   the result to return.
     * @return the parsed result.
     * @throws Exception if the body cannot be parsed.
     */
    public abstract T parseBody(ResponseMessage response, T result) throws Exception;

}
