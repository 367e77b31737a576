package com.zenbefen.android.communication.transport.http;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.R;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Talks HTTP to a device in access-point mode: reads its board info, then hands it the home
 * Wi-Fi and the server to connect to.
 */
public final class ProvisioningClient {

    interface DeviceApi {
        @GET("board_info")
        Call<BoardInfo> getBoardInfo();

        @FormUrlEncoded
        @POST("config")
        Call<ConfigResponse> postConfig(@Field("ssid") String ssid, @Field("pass") String pass,
                                        @Field("token") String token, @Field("host") String host,
                                        @Field("port") String port);
    }

    private final DeviceApi api;

    private ProvisioningClient(String baseUrl) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(DeviceApi.class);
    }

    /**
     * The device answers at the address of the network's gateway, unless the string resource
     * device_ap_url names another base URL (for example a stand-in device on this machine).
     */
    public static ProvisioningClient create(Context context, String host) {
        String url = context.getString(R.string.device_ap_url);
        if (TextUtils.isEmpty(url)) {
            url = "http://" + host + "/";
        }
        return new ProvisioningClient(url);
    }

    public Call<BoardInfo> getBoardInfo() {
        return api.getBoardInfo();
    }

    public Call<ConfigResponse> postConfig(String ssid, String pass, String token, String host, String port) {
        return api.postConfig(ssid, pass, token, host, port);
    }
}
