/*
 * Retrofit declarations for the promotion server; each path is relative and resolved against
 * ApiClient's BASE_URL, and acc names the calling account.
 */
package com.brilezo.lib.utils;

import com.brilezo.lib.models.AppCount;
import com.brilezo.lib.models.ApplicationList;
import com.brilezo.lib.models.CategoryList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The promotion server's calls.
 */
public interface ApiInterface {

    @GET("categories")
    Call<CategoryList> getCategories(@Query("acc") String acc);

    @GET("apps")
    Call<ApplicationList> getAppListByCatId(@Query("cat_id") String catId, @Query("acc") String acc);

    /**
     * Sends the four values as a form-encoded body, not as query parameters, and expects an
     * AppCount reply.
     */
    @FormUrlEncoded
    @POST("install")
    Call<AppCount> postApplicationCount(@Field("app_name") String appName, @Field("icon") String icon,
                                        @Field("package_name") String packageName, @Field("acc") String acc);
}
