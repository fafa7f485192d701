/*
 * Wraps a Retrofit client for the Google Maps web APIs: place details, place autocomplete and
 * reverse geocoding. init builds the HTTP client, the JSON converter and the Service proxy into
 * one static field. getService and reverseGeocode read that field, so init must run first or they
 * hit a null service. Each call returns an unexecuted Call that the caller enqueues or executes.
 */
package com.garmevex.roby.tools.google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garmevex.roby.R;
import com.garmevex.roby.tools.google.models.GeoCoding;
import com.garmevex.roby.tools.google.models.PlaceDetails;
import com.garmevex.roby.tools.google.models.Predictions;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RetroFitGoogle {

    public static final String TAG = "RetroFit call : ";

    /**
     * The relative paths in Service are appended to this base, and Retrofit requires it to end
     * with a slash.
     */
    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/";

    /**
     * Every method adds the API key and its arguments as query parameters and returns a Call with
     * the Gson-decoded body.
     */
    public interface Service {
        @GET("place/details/json")
        Call<PlaceDetails> getPlaceDetails(@Query("key") String key,@Query("language") String language, @Query("placeid") String placeId, @Query("fields")String fields, @Query("sessiontoken")String sessionToken);

        @GET("place/autocomplete/json")
        Call<Predictions> autocomplete(@Query("key") String key,@Query("input") String query,@Query("origin") String origin, @Query("location") String locationBias, @Query("radius") int radius, @Query("sessiontoken")String sessionToken);

        @GET("geocode/json")
        Call<GeoCoding> reverseGeocode(@Query("key") String key, @Query("latlng") String coordinates, @Query("language") String lang, @Query("result_type")String result_type);

    }

    /**
     * This stays null until init runs, and each init call replaces it with a new client.
     */
    private static Service service;

    public static void init() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE this interceptor logs nothing. Raise the level to trace requests and
        // responses.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // This adds a JSON Content-Type header to every request before it is sent. It is added
        // ahead of the logging interceptor, so logged requests would show the header.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().addHeader("Content-Type", "application/json").build());
            }
        };
        httpClient.addInterceptor(headerInterceptor);

        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        // Lenient mode lets Gson accept slightly malformed JSON instead of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Answers on the main thread, as Retrofit does on a device by default.
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();

        service = retrofit.create(Service.class);

    }

    public static Service getService(){
        return service;
    }

    /**
     * The result matches the "lat,lng" form the APIs expect. For example, LatLng(48.8566, 2.3522)
     * gives "48.8566,2.3522".
     */
    public static String toStringLatLng(LatLng coordinates){
        return coordinates.latitude+","+coordinates.longitude;
    }

    /**
     * The coordinates are turned into text here, and the request goes out only when the caller
     * executes the returned Call.
     */
    public static Call<GeoCoding> reverseGeocode(Context context, LatLng coordinates){
        return reverseGeocode(context, toStringLatLng(coordinates));
    }

    private static Call<GeoCoding> reverseGeocode(Context context, String coordinates){
        Log.e("CALL GOOGLE","CALL GOOGLE API REVERSE GEOCODE");
        // The API key is read from resources only when a context is given. Results come back in
        // English and are limited to the pipe-separated address and place types listed.
        return getService().reverseGeocode(((context != null)?context.getString(R.string.google_api_key):""),coordinates,"en","street_address|route|country|administrative_area_level_1|administrative_area_level_2|administrative_area_level_3|administrative_area_level_4|locality|postal_code|neighborhood|airport|park|point_of_interest");
    }

}
