package com.telderex.fbsdk;

import com.telderex.fbsdk.reception.OrderInfoReception;
import com.telderex.fbsdk.reception.TokenReception;

import fanta.FormEncoded;
import fanta.FormField;
import fanta.PostPath;
import fanta.RestCall;

/**
 * Both calls are form-encoded POSTs whose paths resolve against the base URL set in the Api
 * constructor.
 */
public interface ApiService {
    @FormEncoded
    @PostPath("account/user/login")
    RestCall<TokenReception> login(@FormField("identifier") String identifier,
                                   @FormField("password") String password);

    @FormEncoded
    @PostPath("order/app/pay")
    RestCall<OrderInfoReception> createOrder(@FormField("commodityId") String commodityId,
                                             @FormField("commodityName") String commodityName,
                                             @FormField("orderAmount") int orderAmount,
                                             @FormField("payMethod") int payMethod);
}
