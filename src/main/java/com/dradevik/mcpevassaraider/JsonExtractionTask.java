/*
 * Fetches the configuration text on a background thread, strips a marker from it, parses the rest
 * into NetworksInfo with Gson, and hands the result to the callback on the main thread. The
 * callback receives null when the request fails, the body is absent, or the JSON does not parse.
 */
package com.dradevik.mcpevassaraider;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class JsonExtractionTask extends AsyncTask<Void, Void, AppInfo.NetworksInfo> {

    private final Callback callback;

    public JsonExtractionTask(Callback callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected AppInfo.NetworksInfo doInBackground(Void... params) {

        AppInfo.NetworksInfo networksInfo = null;
        try {
            new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS))
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://" + MainActivity.SERVER + "/" + MainActivity.appID + "/")
                    .build();

            PageService pageService =
                    retrofit.create(PageService.class);
            Call<ResponseBody> call = pageService.getJson();

            Response<ResponseBody> response = call.execute();

            // Retrofit leaves body null for a non-2xx response, so such responses also produce
            // null.
            ResponseBody body = response.body();

            if (body != null) {
                // Removes every occurrence of the literal "#JSON#" text, wherever it appears,
                // before parsing.
                String jsonStr = body.string().replace("#JSON#", "");

                networksInfo = new Gson().fromJson(jsonStr, AppInfo.NetworksInfo.class);
            }

        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }

        return networksInfo;

    }

    @Override
    protected void onPostExecute(AppInfo.NetworksInfo networksInfo) {

        // networksInfo may be null, so callers must check it before use.
        callback.onAppInfoLoaded(networksInfo);
    }

    interface PageService {

        @GET("vassaraider.txt")
        Call<ResponseBody> getJson();
    }

    public interface Callback {
        void onAppInfoLoaded(AppInfo.NetworksInfo networksInfo);
    }
}
