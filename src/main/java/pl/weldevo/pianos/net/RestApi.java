/*
 * Retrofit maps each method to a request on the songs server and returns an RxJava Flowable of the
 * decoded body. The two paged list calls wrap the list in a Response, so the caller also sees the
 * HTTP status and headers; the other calls give the body alone.
 */
package pl.weldevo.pianos.net;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestApi {

    @GET("songs")
    Flowable<Response<List<CloudSongBody>>> getCloudSongs(@Query("page") int page,
                                                          @Query("per-page") int perPage);

    /**
     * Paged like the call above, with the search text added as a query parameter.
     */
    @GET("songs/search")
    Flowable<Response<List<CloudSongBody>>> getCloudSongs(@Query("text") String text,
                                                          @Query("page") int page,
                                                          @Query("per-page") int perPage);

    @GET("songs/hot")
    Flowable<List<CloudSongBody>> getHotCloudSongs();

    @GET("songs/new")
    Flowable<List<CloudSongBody>> getNewCloudSongs();

    @GET("songs/{id}")
    Flowable<CloudSongBody> getCloudSong(@Path("id") int id);

    @POST("songs/{id}/like")
    Flowable<CloudSongBody> likeSong(@Path("id") int id,
                                     @Query("device_id") String deviceId);

    @POST("songs")
    Flowable<CloudSongBody> shareSong(@Body UserSongDraftBody body);

    @GET("songs/deleted")
    Flowable<List<DeletedSongInfo>> getDeletedSongs(@Query("since") long sinceSeconds);
}
