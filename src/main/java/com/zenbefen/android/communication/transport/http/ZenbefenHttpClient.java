package com.zenbefen.android.communication.transport.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.zenbefen.android.ZenbefenApplication;
import com.zenbefen.android.util.SslContextFactory;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Writes a pin value over the server's HTTP API with a device token, for when the app has no
 * logged-in socket (GPS updates in the background).
 */
public final class ZenbefenHttpClient {

    interface PinApi {
        @FormUrlEncoded
        @POST("{token}/write/{pin}")
        Call<Void> writePin(@Path("token") String token, @Path("pin") String pin, @Field("value") String value);
    }

    private final PinApi api;

    private ZenbefenHttpClient(String baseUrl, OkHttpClient httpClient) {
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .build()
                .create(PinApi.class);
    }

    /**
     * A client for the user's server URL over the default network.
     */
    public static ZenbefenHttpClient create(ZenbefenApplication app) {
        return new ZenbefenHttpClient(getBaseUrl(app), trustServer(app, new OkHttpClient.Builder()).build());
    }

    /**
     * The same client, but its connections go through a Wi-Fi network when the phone has one, so
     * a second try can avoid a failing mobile network.
     */
    public static ZenbefenHttpClient createPreferWifi(ZenbefenApplication app) {
        OkHttpClient.Builder builder = trustServer(app, new OkHttpClient.Builder());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                    builder.socketFactory(network.getSocketFactory());
                    break;
                }
            }
        }
        return new ZenbefenHttpClient(getBaseUrl(app), builder.build());
    }

    /**
     * HTTPS to the server trusts the same certificate as the socket (SslContextFactory).
     */
    private static OkHttpClient.Builder trustServer(ZenbefenApplication app, OkHttpClient.Builder builder) {
        try {
            SslContextFactory ssl = SslContextFactory.create(app.getResources(), app.getCurrentUser().server);
            return builder.sslSocketFactory(ssl.sslContext.getSocketFactory(), ssl.trustManager);
        } catch (Exception e) {
            throw new IllegalStateException("server certificate", e);
        }
    }

    private static String getBaseUrl(ZenbefenApplication app) {
        String url = app.getCurrentUser().getUserServerUrl();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Blocks until the server answers.
     *
     * @param pin pin type code and index, for example "v5"
     */
    public Response<Void> writePin(String token, String pin, String value) throws IOException {
        return api.writePin(token, pin, value).execute();
    }
}
