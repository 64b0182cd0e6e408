/*
 * Declares the Retrofit endpoints, each taking its full address through @Url so one interface
 * serves any host or path. The methods differ by HTTP verb, by how parameters travel (JSON body,
 * query string, form fields or multipart parts) and by which Result subtype the response body is
 * parsed into.
 */
package com.dorleria.jgapp.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiStores {

    /**
     * The map goes out as the request body, serialised by the converter Retrofit was built with;
     * Object values allow fields that are not strings.
     */
    @POST
    Call<StringResult> postModifyPassword(@Url String url, @Body Map<String, Object> params);

    @POST
    Call<OAResult> postOA(@Url String url, @Body Map<String, Object> params);

    @POST
    Call<OAListResult> postOAList(@Url String url, @Body Map<String, String> params);

    @POST
    Call<ComplexMapListResult> postForComplexList(@Url String url, @Body Map<String, String> params);

    @POST
    Call<CommonResult> postForSimple(@Url String url, @Body Map<String, String> params);

    /**
     * Each map entry is appended to url as a query parameter.
     */
    @GET
    Call<OAResult> getOA(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ComplexMapResult> getForComplex(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<ComplexMapListResult> getForComplexList(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CommonResult> getForSimple(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CommonMapResult> get(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Call<CheckVersionResult> checkVersion(@Url String checkVersionUrl,
                                          @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<CommonMapResult> post(@Url String url, @FieldMap Map<String, String> params);

    // 文件上传
    @Multipart
    @POST
    Call<CommonMapResult> postFile(@Url String url, @PartMap Map<String, RequestBody> maps,
                                                 @Part MultipartBody.Part file);

    // 文件上传
    @Multipart
    @POST
    Call<OAResult> postOAFile(@Url String url, @PartMap Map<String, RequestBody> maps,
                              @Part MultipartBody.Part file);
}
