/*
 * Declares the two form-encoded POST calls that Api makes to the backend: password login, which
 * returns a token reception, and order creation, which returns order info. Both paths resolve
 * against the Retrofit base URL set in Api.
 */
package com.telderex.fbsdk;

import com.telderex.fbsdk.reception.OrderInfoReception;
import com.telderex.fbsdk.reception.TokenReception;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("account/user/login")
    Call<TokenReception> login(@Field("identifier") String identifier,
                                   @Field("password") String password);

    @FormUrlEncoded
    @POST("order/app/pay")
    Call<OrderInfoReception> createOrder(@Field("commodityId") String commodityId,
                                             @Field("commodityName") String commodityName,
                                             @Field("orderAmount") int orderAmount,
                                             @Field("payMethod") int payMethod);
}
