package versionx.facility.Utills;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;

import versionx.facility.GetterSetter.Post;

/**
 * Retrofit endpoint declarations.
 */
public interface JsonPlaceHolderApi {

    @GET("posts")
    Call<List<Post>> getPosts(@Body String token);

    /**
     * The path string includes a trailing space, which Retrofit sends as part of the path.
     */
    @GET("confRoomGet ")
    Call<List<Post>> getPosts1(@Body String token);
}
