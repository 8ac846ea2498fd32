package it.mivotor.mivotor.helper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class NetworkHelper {

	private static final String TAG = NetworkHelper.class.getSimpleName();
	
	private static NetworkHelper sInstance = null;
	
	private Protocol mProtocol;
	
	private NetworkHelper() {
		OkHttpClient.Builder okHttpBuilder=new OkHttpClient.Builder()
				.connectTimeout(180, TimeUnit.SECONDS)
				.writeTimeout(180, TimeUnit.SECONDS)
				.readTimeout(180, TimeUnit.SECONDS)
				.cache(null);

		mProtocol=new Retrofit.Builder()
				.baseUrl(System.getProperty("mivotor.server", "http://203.0.113.7/app2018/"))
				.client(okHttpBuilder.build())
				.build()
				.create(Protocol.class);
	}
	
	public static NetworkHelper getInstance() {
		if(sInstance == null) {
            sInstance=new NetworkHelper();
        }
		
		return sInstance;
	}

	/**
	 * Make an http request to the server
	 * @param endpoint The URL of the API
	 */
	public Call<ResponseBody> request(String endpoint, Map<String, String> parameters, final ResponseListener responseListener) {
		Call<ResponseBody> call=mProtocol.request(endpoint, parameters);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				ResponseBody errorBody=response.errorBody();
				ResponseBody responseBody=response.body();
				int statusCode=response.code();
				try {
					if(responseListener != null) {
						boolean isFailure;
						String jsonBodyString;

						if(errorBody != null) {
							isFailure=true;
							jsonBodyString=errorBody.string();
						} else {
							isFailure=responseBody == null;
							jsonBodyString=responseBody == null ? null : responseBody.string();
						}

						responseListener.hasResponse(statusCode, jsonBodyString, isFailure);
					}
				} catch (JSONException | IOException e) {
					try {
						// Even here we can get a JSON exception
						responseListener.hasResponse(statusCode, e.toString(), true);
					} catch (JSONException ex) {
					}
				}

				if(errorBody != null) {
					errorBody.close();
				}

				if(responseBody != null) {
					responseBody.close();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// If the call has been canceled, simply do nothing
				if(call.isCanceled()) {
					return;
				}

				try {
					if(responseListener != null) {
						// At this point 0 is an invalid status code
						responseListener.hasResponse(0, t.toString(), true);
					}
				} catch (JSONException e) {
				}
			}
		});

		return call;
	}

	interface Protocol {
		// Do a POST request and return a body as string
		@FormUrlEncoded
		@POST
		Call<ResponseBody> request(@Url String url, @FieldMap Map<String, String> parameters);
	}

	public interface ResponseListener {
		/**
		 * This callback must be used to get the HTTP response
		 * @param statusCode The response HTTP status code
		 * @param jsonBody Receive the response body just like a JSON string
		 * @param isFailure If the server has return an error
		 * @throws JSONException If the string provided in jsonBody is invalid, give an exception
		 */
		void hasResponse(int statusCode, String jsonBody, boolean isFailure) throws JSONException;
	}
}
