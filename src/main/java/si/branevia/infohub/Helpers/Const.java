/*
 * Shared static settings: two timeout values, base addresses for three client APIs, an image
 * upload endpoint and two segment ids. The fields are public and not final, so any code can
 * reassign them at runtime.
 */
package si.branevia.infohub.Helpers;

public class Const {
    public static int CONN_TIMEOUT = 3000;
    public static int SOCK_TIMEOUT = 5000;
    public static String api = "https://service.example/api/client/";
    public static String hostApi = "https://api-host.example/api/client/";
    public static String messageApi = "https://api.example/api/client/";
    public static String pictureUpload = "https://api.imgbb.com/1/upload";
    public static String systemSegmentId = "828";
    public static String supportSegmentId = "829";
}
