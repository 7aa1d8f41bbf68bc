/*
 * Runs HTTP requests with the bundled Apache client on a new background thread and hands each
 * response to RxJava subscribers as one String. A request is built by get, post, put, delete or
 * postJsonString; execute then applies the headers stored by setHeader and starts an
 * HttpRequestRunnable at once, before anyone subscribes. The runnable turns the response body into
 * a String through the chosen ResultMapper and posts it through a Handler to the thread that
 * called execute. There every subscriber gathered so far gets onNext and onCompleted, and failures
 * arrive as the string "[]" rather than through onError.
 */
package app.recordtv.library.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class HttpHelper {
    private static final String TAG = HttpHelper.class.getName();
    /**
     * Headers kept for the life of this instance and copied onto every request in execute;
     * setHeader on the request replaces a header of the same name, so a stored Content-Type
     * overrides the one set by put or postJsonString.
     */
    private Map<String, String> mHeaders = new HashMap<>();

    /**
     * Turns the response body stream into the String that subscribers receive; it runs on the
     * background thread, and a null result makes the request end as "[]".
     */
    public interface ResultMapper {
        String result(InputStream in);
    }

    public static class StringResultMapper implements ResultMapper {
        @Override
        public String result(InputStream in) {
            return Helper.inputStreamToString(in);
        }
    }

    public static class FileResultMapper implements ResultMapper {
        private File mFile;

        public FileResultMapper(File file) {
            mFile = file;
        }

        @Override
        public String result(InputStream in) {
            // Returns the file's absolute path when the copy succeeds, otherwise null, which the
            // runnable turns into "[]".
            return Helper.copyInputStreamToFile(in, mFile) ? mFile.getAbsolutePath() : null;
        }
    }
    
    /**
     * Decodes the body into a Bitmap kept in the mapper; subscribers receive "" and read the image
     * through getBitMap after onNext.
     */
    public static class ImageResultMapper implements ResultMapper {
    	Bitmap mBitMap;
        @Override
        public String result(InputStream in) {
        	mBitMap = BitmapFactory.decodeStream(in);
            return "";
        }
        
        public Bitmap getBitMap(){
        	return mBitMap;
        }
    }

    /**
     * Null until the first execute, which falls back to a StringResultMapper and stores it, so
     * later requests on this instance use whatever mapper is set at the time of their execute
     * call.
     */
    private ResultMapper mResultMapper = null;

    public HttpHelper setHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public HttpHelper setResultMapper(ResultMapper mapper) {
        mResultMapper = mapper;
        return this;
    }

    public Observable<String> get(String url) {
        HttpGet httpget = new HttpGet(url);
        return execute(httpget);
    }

    /**
     * The params are URL-encoded onto baseURL by appendParameters before a plain GET.
     */
    public Observable<String> get(String baseURL, Map<String, String> params) {
        String fullURL = appendParameters(baseURL, params);

        return get(fullURL);
    }

    public Observable<String> post(String url) {
        HttpPost httpPost = new HttpPost(url);
        return execute(httpPost);
    }

    public Observable<String> post(String url, JSONObject json) {
        String data = json.toString();
        return postJsonString(url, data);
    }

    public Observable<String> put(String url, String data, String contentType) {
        HttpPut httpPut = new HttpPut(url);
        httpPut.setHeader("Content-Type", contentType);
        try {
            StringEntity contentEntity = new StringEntity(data);
            contentEntity.setContentType(contentType);
            httpPut.setEntity(contentEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return execute(httpPut);
    }

    public Observable<String> delete(String baseURL, Map<String, String> params) {
        String fullURL = appendParameters(baseURL, params);
        HttpDelete httpDelete = new HttpDelete(fullURL);
        return execute(httpDelete);
    }

    public Observable<String> postJsonString(String url, String data) {
        HttpPost httpPost = new HttpPost(url);
        StringEntity contentEntity;
        //set header
        httpPost.setHeader("Content-Type", "application/json");

        //set param
        try {
            contentEntity= new StringEntity(data);
            contentEntity.setContentType("application/json");
            httpPost.setEntity(new StringEntity(data));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("POST JSON ERROR", e.getMessage());
        }

        //set http post
        return execute(httpPost);
    }

    public Observable<String> execute(HttpUriRequest request) {
        for( Map.Entry<String, String> header: mHeaders.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }

        // Shared with the runnable: subscribe adds to it and the posted handler runnable reads it,
        // so only subscribers added before that runnable runs receive the result. Subscribing on
        // the calling thread right after execute returns is in time, because the posted result
        // cannot run until that thread's looper regains control.
        final List<Subscriber<? super String>> subscribers = new ArrayList<>();

        if (mResultMapper == null) {
            mResultMapper = new StringResultMapper();
        }

        // The request starts here, before the Observable is returned, so it runs once however many
        // subscribe, even with none.
        new Thread(new HttpRequestRunnable(request, subscribers, mResultMapper)).start();

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscribers.add(subscriber);
            }
        });
    }

    public static String appendParameters(String baseURL, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(baseURL).buildUpon();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return builder.build().toString();
    }

    private static class HttpRequestRunnable implements Runnable {
        private HttpUriRequest mUriRequest;
        private List<Subscriber<? super String>> mSubscribers;
        private ResultMapper mResultMapper;
        /**
         * Created in the constructor, which runs on the thread calling execute, so the Handler
         * binds to that thread's Looper and results are delivered there; a calling thread without
         * a Looper makes the constructor throw.
         */
        private Handler mHandler = new Handler();

        public HttpRequestRunnable(HttpUriRequest request, List<Subscriber<? super String>> subscribers, ResultMapper resultMapper) {
            mUriRequest = request;
            mSubscribers = subscribers;
            mResultMapper = resultMapper;
        }

        public void run() {

            Log.v(TAG, "Execute request: " + mUriRequest.getURI().toString());
            HttpParams httpParameters = new BasicHttpParams();

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            System.setProperty("http.keepAlive", "false");

            try {
                // Any exception from connecting, reading the body or the mapper goes to the catch
                // below and becomes "[]".
                HttpResponse response = httpclient.execute(mUriRequest);
                HttpEntity entity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode() ;

                String result = null;
                if (entity != null) {
                    InputStream is = entity.getContent();
                    result = mResultMapper.result(is);
                }

                // Status 200 to 403 with a body is emitted as-is. Any other outcome, and a request
                // that throws, is emitted as "[]", so a failure looks like an empty JSON array to
                // subscribers.
                if (statusCode >= 200 && statusCode < 404 && result != null) {
                    Log.v(TAG, "Response ready for " + mUriRequest.getURI().toString());
                    postResult(result);
                } else if (result == null) {
                    Log.e("Response error code : ", response.getStatusLine().getStatusCode() + ", URL: " + mUriRequest.getURI().toString());
                    postResult ("[]");

                } else {
                    Log.e("Response error code : ", response.getStatusLine().getStatusCode() + ", URL: " + mUriRequest.getURI().toString() + "\ndata: " + result);
                    postResult("[]");

                }
            } catch (Exception e) {

                Log.v(TAG, "Exception with request to URL: " + mUriRequest.getURI().toString());
                Log.e(TAG, "Exception with request to URL : " + mUriRequest.getURI().toString() + " ERROR : " + e.getMessage());
                e.printStackTrace();
                postResult("[]");
            }
        }

        /**
         * Each subscriber gets onNext then onCompleted; an exception thrown by one subscriber is
         * swallowed so the rest still receive the value.
         */
        private void postResult(final String result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for( Subscriber<? super String> subscriber: mSubscribers) {
                        try {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        private void postError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for( Subscriber<? super String> subscriber: mSubscribers) {

                        subscriber.onError(e);
                    }
                }
            });
        }

    }
}
