/*
 * Keeps device and session values in static fields set elsewhere and turns them into the parameter
 * sets sent with each request: a string map for query calls and a map of text parts for the
 * multipart upload. Both builders stamp the current time, write it back into areaDate and nowDate,
 * and AES-encrypt the device fields, while token, dates, language and app code are sent as plain
 * text. The upload set also carries tag code, status code and OCR text, read from ScanActivity's
 * static fields at call time.
 */
package app.brabeLix.data;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.brabeLix.utils.crypto.AesCipher;
import app.brabeLix.views.ScanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RequestParams {

    /**
     * These stay empty until set elsewhere; the builders send whatever the fields hold at call
     * time.
     */
    public static String token = "";
    public static String uuid = "";
    public static String gpsLat = "";
    public static String gpsLon = "";
    public static String nation = "";
    public static String nowDate = "";
    public static String areaDate = "";
    public static String timeZone = "";
    public static String osType = "";
    public static String phoneType = "";
    public static String language = "";

    public static List<String> tagList;

    public static String serverVersion = "";
    public static String appCode = "";

    public static String downloadUrl = "";

    public enum ThemeMode {
        BASIC
    }

    public static RequestBody toTextBody(String value) {
        // OkHttp adds charset=utf-8 to the text/plain type, since it carries no charset, and
        // encodes the value as UTF-8.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public static Map<String, String> buildCommonParams() {
        AesCipher aesCipher = AesCipher.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());

        // The same instant is formatted twice: first in the device zone into areaDate, then in GMT
        // into nowDate. For example, 18:30:00 local time in a GMT+9 zone gives 09:30:00 for
        // nowDate.
        areaDate = simpleDateFormat.format(now);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        nowDate = simpleDateFormat.format(now);

        Map<String, String> data = new HashMap<>();
        // If an encrypt call throws, the map keeps only the keys put before it and is still
        // returned.
        try {
            data.put("token", token);
            data.put("uuid", aesCipher.encrypt(uuid));
            data.put("gpsLat", aesCipher.encrypt(gpsLat));
            data.put("gpsLon", aesCipher.encrypt(gpsLon));
            data.put("nation", aesCipher.encrypt(nation));
            data.put("nowDate", nowDate);
            data.put("areaDate", areaDate);
            data.put("timeZone", aesCipher.encrypt(timeZone));
            data.put("osType", aesCipher.encrypt(osType));
            data.put("phoneType", aesCipher.encrypt(phoneType));
            data.put("language", language);
            data.put("app_code", appCode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static Map<String, RequestBody> buildImageParams() {
        AesCipher aesCipher = AesCipher.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date(System.currentTimeMillis());

        areaDate = simpleDateFormat.format(now);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        nowDate = simpleDateFormat.format(now);

        Map<String, RequestBody> data = new HashMap<>();
        // The same partial-map rule applies here: a throwing encrypt call stops the puts but the
        // map is still returned.
        try {
            data.put("token", toTextBody(token));
            data.put("uuid", toTextBody(aesCipher.encrypt(uuid)));
            data.put("gpsLat", toTextBody(aesCipher.encrypt(gpsLat)));
            data.put("gpsLon", toTextBody(aesCipher.encrypt(gpsLon)));
            data.put("nation", toTextBody(aesCipher.encrypt(nation)));
            data.put("nowDate", toTextBody(nowDate));
            data.put("areaDate", toTextBody(areaDate));
            data.put("timeZone", toTextBody(aesCipher.encrypt(timeZone)));
            data.put("osType", toTextBody(aesCipher.encrypt(osType)));
            data.put("phoneType", toTextBody(aesCipher.encrypt(phoneType)));
            data.put("language", toTextBody(language));
            data.put("tagCode", toTextBody(ScanActivity.tagCode));
            // snapTime reuses the GMT nowDate stamped above.
            data.put("snapTime", toTextBody(nowDate));
            data.put("resultCode", toTextBody(ScanActivity.statusCode));
            data.put("app_code", toTextBody(appCode));
            data.put("serialNum", toTextBody(ScanActivity.ocrResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
