package network;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's calls. Every reply is a JSON object with a "code" (200 when it has data)
 * and its "data".
 */
public interface ApiService {

    /** Categories under the parent id pid. */
    @GET("api/type")
    Observable<JsonObject> getType(@Query("pid") String pid);

    /** One category's items, page counted from 1. */
    @GET("api/list")
    Observable<JsonObject> getList(@Query("id") String id, @Query("page") String page, @Query("size") String size);

    /** One item with its "content" address. */
    @GET("api/detail")
    Observable<JsonObject> getDetail(@Query("id") String id);
}
