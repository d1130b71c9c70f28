// Replacement of the object storage the app uploads to and downloads from (Aliyun OSS, not
// available here): a small HTTP server on this machine, started with AppServer, holding one bucket's
// objects and multipart uploads in memory. It speaks the part of the OSS protocol that the OSS
// Android SDK uses here: put, get and head of an object, and multipart uploads (initiate, upload
// part, list parts, complete, abort), with the header names the SDK reads (ETag, x-oss-request-id),
// which is why it writes its own HTTP rather than use com.sun.net.httpserver, which changes their
// case. The security token that AppServer hands out names this server by its address, so the SDK
// sends "/bucket/key"; the app builds an object's URL as endpoint + "/" + key, and both name the
// object. Writes need a key id and the security token issued with it.
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one bucket from memory over a hand-written HTTP loop. A single shared socket accepts
 * connections, reads each one as one request, and passes it to whichever storage start last made
 * current. handle then dispatches on the method and query to object or multipart operations.
 * Unlike OSS, it keeps nothing past the process, closes every connection after one answer, and
 * reads bodies only by Content-Length, so it does not understand chunked uploads.
 */
public final class ObjectStorage {
    public static final String BUCKET = "caagrade-exam";
    private static final String SECRET = "appserver-object-storage";

    /** Stored objects, by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Multipart uploads in progress: upload id to its key and its parts by number. */
    private final Map<String, String> uploadKeys = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> uploadParts = new ConcurrentHashMap<>();
    /** How many of the next part uploads are refused (403 AccessDenied). */
    private final AtomicInteger partsToRefuse = new AtomicInteger();
    /**
     * One listening socket for the whole run: a client keeps its endpoint, so each new storage answers
     * on the same port, which no other socket can take in between.
     */
    private static ServerSocket socket;
    private static final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "object-storage");
        thread.setDaemon(true);
        return thread;
    });
    /** The storage that answers now; null between a stop and the next start. */
    private static volatile ObjectStorage current;

    static synchronized ObjectStorage start() throws IOException {
        if (socket == null) {
            socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            workers.execute(ObjectStorage::accept);
        }
        current = new ObjectStorage();
        return current;
    }

    void stop() {
        if (current == this) {
            current = null;
        }
    }

    /** Where the SDK reaches this storage. */
    public String endpoint() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Refuses the next n part uploads, as the service does when a request is denied. */
    public void refuseParts(int n) {
        partsToRefuse.set(n);
    }

    /** New temporary credentials for this storage: what the security-token request answers. */
    public Map<String, Object> issueToken() {
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("endpoint", endpoint());
        token.put("bucket", BUCKET);
        token.put("accessKeyId", keyId);
        token.put("accessKeySecret", hex(digest("SHA-256", (keyId + "/secret").getBytes(StandardCharsets.UTF_8))));
        token.put("securityToken", securityToken(keyId));
        return token;
    }

    private static String securityToken(String keyId) {
        return hex(digest("SHA-256", (keyId + SECRET).getBytes(StandardCharsets.UTF_8)));
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serve(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One request per connection, to the storage that answers now: the request line, headers and a Content-Length body. */
    private static void serve(Socket client) {
        try (Socket c = client) {
            ObjectStorage storage = current;
            if (storage == null) {
                return;
            }
            DataInputStream in = new DataInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
            in.readFully(body);
            Response response = new Response();
            storage.handle(new Request(line[0], line[1], headers, body), response);
            response.write(c.getOutputStream(), line[0].equals("HEAD"));
        } catch (IOException | RuntimeException broken) {
            // The client went away or sent no request: nothing to answer.
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    private void handle(Request request, Response response) throws IOException {
        String method = request.method;
        String key = request.key;
        if (!method.equals("GET") && !method.equals("HEAD") && !request.authorized()) {
            response.error(403, "AccessDenied", "The security token you provided is invalid.");
            return;
        }
        String uploadId = request.query.get("uploadId");
        if (method.equals("POST") && request.query.containsKey("uploads")) {
            uploadId = newId();
            uploadKeys.put(uploadId, key);
            uploadParts.put(uploadId, new ConcurrentHashMap<>());
            response.xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key)
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null && !key.equals(uploadKeys.get(uploadId))) {
            response.error(404, "NoSuchUpload", "The specified upload does not exist.");
        } else if (method.equals("PUT") && uploadId != null) {
            uploadPart(request, response, uploadId);
        } else if (method.equals("GET") && uploadId != null) {
            listParts(response, key, uploadId);
        } else if (method.equals("POST") && uploadId != null) {
            complete(request, response, uploadId);
        } else if (method.equals("DELETE") && uploadId != null) {
            uploadKeys.remove(uploadId);
            uploadParts.remove(uploadId);
            response.status = 204;
        } else if (method.equals("PUT")) {
            if (request.md5Matches(response)) {
                objects.put(key, request.body);
                response.headers.put("ETag", etag(request.body));
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] object = objects.get(key);
            if (object == null) {
                response.error(404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            response.headers.put("ETag", etag(object));
            // Last-Modified is the time of this answer, not of the write, unlike OSS, which
            // reports when the object was stored. Content-Type is always octet-stream whatever the
            // upload sent, and a Range header is ignored, so the whole object always comes back.
            response.headers.put("Last-Modified", date("EEE, dd MMM yyyy HH:mm:ss 'GMT'"));
            response.headers.put("Content-Type", "application/octet-stream");
            response.body = object;
        } else {
            response.error(405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private void uploadPart(Request request, Response response, String uploadId) {
        // The SDK starts its part threads, then waits for them without checking again under its
        // lock: a part answered before that wait is lost and the upload hangs. A network takes a
        // moment; so does this answer.
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (partsToRefuse.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            response.error(403, "AccessDenied", "The part upload was refused.");
        } else if (!request.query.getOrDefault("partNumber", "").matches("\\d+")) {
            response.error(400, "InvalidArgument", "Part number must be an integer.");
        } else if (request.md5Matches(response)) {
            uploadParts.get(uploadId).put(Integer.parseInt(request.query.get("partNumber")), request.body);
            response.headers.put("ETag", etag(request.body));
        }
    }

    private void listParts(Response response, String key, String uploadId) {
        StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key)
                + "</Key><UploadId>" + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, byte[]> part : new TreeMap<>(uploadParts.get(uploadId)).entrySet()) {
            xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>")
                    .append(date("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")).append("</LastModified><ETag>").append(etag(part.getValue()))
                    .append("</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
        }
        response.xml(xml.append("</ListPartsResult>").toString());
    }

    /** Joins the listed parts in order; each must have been uploaded with the ETag given. */
    private void complete(Request request, Response response, String uploadId) throws IOException {
        Map<Integer, byte[]> parts = uploadParts.get(uploadId);
        Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>")
                .matcher(new String(request.body, StandardCharsets.UTF_8));
        ByteArrayOutputStream object = new ByteArrayOutputStream();
        StringBuilder md5s = new StringBuilder();
        int count = 0;
        // No minimum part size is checked here, while OSS refuses a completion whose parts other
        // than the last are under 100 KB.
        while (m.find()) {
            byte[] part = parts.get(Integer.parseInt(m.group(1)));
            if (part == null || !etag(part).equalsIgnoreCase("\"" + m.group(2).replace("&quot;", "").replace("\"", "") + "\"")) {
                response.error(400, "InvalidPart", "One or more of the specified parts could not be found.");
                return;
            }
            object.write(part);
            md5s.append(etag(part), 1, 33);
            count++;
        }
        if (count == 0) {
            response.error(400, "MalformedXML", "The XML you provided was not well-formed.");
            return;
        }
        objects.put(request.key, object.toByteArray());
        uploadKeys.remove(uploadId);
        uploadParts.remove(uploadId);
        String etag = "\"" + hex(digest("MD5", md5s.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.ROOT) + "-" + count + "\"";
        response.xml("<CompleteMultipartUploadResult><Location>" + escape(endpoint() + "/" + request.key) + "</Location><Bucket>"
                + BUCKET + "</Bucket><Key>" + escape(request.key) + "</Key><ETag>" + escape(etag) + "</ETag></CompleteMultipartUploadResult>");
    }

    private static final class Request {
        final String method;
        final String key;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers;
        final byte[] body;

        Request(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
            this.method = method;
            this.headers = headers;
            this.body = body;
            int q = target.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8").substring(1);
            key = path.startsWith(BUCKET + "/") ? path.substring(BUCKET.length() + 1) : path;
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** "OSS keyId:signature" with the security token issued for that key id. */
        boolean authorized() {
            String auth = headers.get("Authorization");
            String token = headers.get("x-oss-security-token");
            // Only the key id before the colon is used, to check the security token. The signature
            // after it is never verified, whereas OSS rejects a request whose signature does not
            // match the request signed with the key secret.
            return auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 0 && token != null
                    && token.equals(securityToken(auth.substring(4, auth.indexOf(':'))));
        }

        /** A Content-MD5 header, when sent, must match the body (400 InvalidDigest otherwise). */
        boolean md5Matches(Response response) {
            String md5 = headers.get("Content-MD5");
            if (md5 != null && !md5.equals(java.util.Base64.getEncoder().encodeToString(digest("MD5", body)))) {
                response.error(400, "InvalidDigest", "The Content-MD5 you specified did not match what we received.");
                return false;
            }
            return true;
        }
    }

    private static final class Response {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        void xml(String xml) {
            headers.put("Content-Type", "application/xml");
            body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        }

        void error(int status, String code, String message) {
            this.status = status;
            String requestId = newId();
            headers.put("x-oss-request-id", requestId);
            xml("<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>" + requestId
                    + "</RequestId><HostId>" + BUCKET + "</HostId></Error>");
        }

        void write(OutputStream out, boolean head) throws IOException {
            headers.putIfAbsent("x-oss-request-id", newId());
            StringBuilder text = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
            headers.forEach((name, value) -> text.append(name).append(": ").append(value).append("\r\n"));
            text.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
            out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!head && status != 204) {
                out.write(body);
            }
            out.flush();
        }
    }

    /** An upload or request id as the service writes them: 32 upper-case hex digits. */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
    }

    private static String etag(byte[] data) {
        return "\"" + hex(digest("MD5", data)).toUpperCase(Locale.ROOT) + "\"";
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String date(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
