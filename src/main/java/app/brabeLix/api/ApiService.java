/*
 * Declares the server endpoints as a Retrofit interface. Every call is a POST whose shared
 * parameters travel in the URL query from a string map, and every JSON reply is decoded into a
 * string-to-object map for the caller to unpack.
 */
package app.brabeLix.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @POST("/rest/info/token")
    Call<Map<String,Object>> fetchToken(@QueryMap Map<String, String> options);

    @POST("/rest/info/tag_resources")
    Call<Map<String,Object>> getTagResources(@QueryMap Map<String, String> options);

    @POST("/rest/info/article")
    Call<Map<String,Object>> getArticle(@QueryMap Map<String, String> options);

    @POST("/rest/info/articleAgreement")
    Call<Map<String,Object>> getArticleAgreement(@QueryMap Map<String, String> options);

    @POST("/rest/board/notic")
    Call<Map<String,Object>> getNotice(@QueryMap Map<String, String> options);

    @POST("/rest/board/popupForNotic")
    Call<Map<String,Object>> getPopupNotice(@QueryMap Map<String, String> options);

    /**
     * The two article values are sent as extra query parameters next to the entries of the map.
     */
    @POST("/rest/info/articleAgreementReceive")
    Call<Map<String,Object>> submitAgreementReceive(@QueryMap Map<String, String> options , @Query("article_1st") String article_1st, @Query("article_2st") String article_2st);

    /**
     * Multipart upload: each map entry becomes a named text part, followed by two image file
     * parts.
     */
    @Multipart
    @POST("/rest/result/setResultImg")
    Call<Map<String,Object>> uploadResultImage(@PartMap Map<String, RequestBody> requestBodyMap, @Part MultipartBody.Part image1, @Part MultipartBody.Part image2);
}
