/*
 * Retrofit interface for two GET calls. Each sends a token query parameter and parses the reply as
 * a list of Post.
 */
package versionx.facility.Utills;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import versionx.facility.GetterSetter.Post;

public interface JsonPlaceHolderApi {

    @GET("posts")
    Call<List<Post>> getPosts(@Query("token") String token);

    @GET("confRoomGet")
    Call<List<Post>> getConfRooms(@Query("token") String token);
}
