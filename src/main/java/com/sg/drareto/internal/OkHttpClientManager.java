/*
 * Sends API requests through one shared OkHttp client and hands results to request callbacks on
 * the main thread. doRequest logs the request, then picks the GET, POST or DELETE delegate by the
 * request's method to build an OkHttp Request for BASE_URL plus the API path, and deliveryResult
 * enqueues it. Each reply is first parsed as an EntityWrapper, and the request's own
 * analysisResponseData then builds the typed result for onResponse. The client, with its cookies
 * and 10-second timeouts, and the delivery handler live as long as the singleton, and
 * cancelWithTag cancels calls built with a matching tag.
 */
package com.sg.drareto.internal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.utils.LogUtil;
import com.sg.drareto.utils.MyHashMap;
import com.sg.drareto.utils.MyStringUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OkHttpClientManager {

    /**
     * Read from the system property drareto.baseUrl, falling back to the default. API paths are
     * appended with no separator, so each path must supply its own leading slash, e.g.
     * "/user/login".
     */
    public static final String BASE_URL = System.getProperty("drareto.baseUrl", "https://www.app-server.example/service-web");                   // 请求API接口地址

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static OkHttpClientManager myInstance;
    private OkHttpClient myOkHttpClient;
    private Handler myDeliveryHandler;                              // 主线程回调handler

    private GetDelegate getDelegate;
    private PostDelegate postDelegate;
    private DeleteDelegate deleteDelegate;

    /**
     * 双重检查单例
     *
     * @return this
     */
    public static OkHttpClientManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // keeps a thread that waited for the lock from creating a second instance.
        if (myInstance == null) {
            synchronized (OkHttpClientManager.class) {
                if (myInstance == null) {
                    myInstance = new OkHttpClientManager();
                }
            }
        }
        return myInstance;
    }

    private OkHttpClientManager() {
        myOkHttpClient = new OkHttpClient();
        // Bound to the main looper explicitly, so callbacks posted from OkHttp worker threads run
        // on the UI thread whichever thread first builds the singleton.
        myDeliveryHandler = new Handler(Looper.getMainLooper());

        // cookie enabled
        myOkHttpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        // set timeout
        myOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        myOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        myOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);

        getDelegate = new GetDelegate();
        postDelegate = new PostDelegate();
        deleteDelegate = new DeleteDelegate();
    }

    /**
     * Execute request
     *
     * @param baseRequest
     */
    public void doRequest(BaseRequest baseRequest) {
        // getTextParams is called here and again in the switch, and each call runs the subclass's
        // initTxtParams on the same map.
        LogUtil.logWarn("request uri:" + baseRequest.getApiMethodName());
        LogUtil.logWarn("request method:" + baseRequest.getRequestMethod());
        LogUtil.logWarn("text params:" + baseRequest.getTextParams());
        // only header names are logged, values may hold the access token
        LogUtil.logWarn("header params:" + baseRequest.getHeaderParams().keySet());
        // A null file map means no files. PostDelegate uses the same test to choose between form
        // encoding and multipart.
        if (baseRequest.getFileParams() != null) {
            LogUtil.logWarn("file params:" + baseRequest.getFileParams());
        }

        Request request = null;
        // For any method other than these three, request stays null and only an error is logged;
        // no callback method, not even onBefore, is called.
        switch (baseRequest.getRequestMethod()) {
            case POST:
                request = postDelegate.buildPostFormRequest(baseRequest.getApiMethodName(), baseRequest.getTextParams(), baseRequest.getHeaderParams(), baseRequest.getFileParams(), baseRequest.getTag());
                break;
            case GET:
                request = getDelegate.buildGetRequest(baseRequest.getApiMethodName(), baseRequest.getTextParams(), baseRequest.getHeaderParams(), baseRequest.getTag());
                break;
            case DELETE:
                request = deleteDelegate.buildDeleteRequest(baseRequest.getApiMethodName(), baseRequest.getTextParams(), baseRequest.getHeaderParams(), baseRequest.getTag());
                break;
        }
        if (request != null) {
            deliveryResult(baseRequest, request);
        } else {
            LogUtil.logError(baseRequest.getApiMethodName() + ":请求类型不正确");
        }
    }

    /**
     * Builds a form-encoded body. Null values are skipped, other non-list values are sent via
     * toString, and a List adds the key once per element, e.g. ids=[1, 2] gives "ids=1&ids=2". An
     * empty map gives an empty body.
     */
    private RequestBody createFormEncodingBuilder(Map<String, Object> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();

        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if (obj != null) {
                    if (obj instanceof List) {
                        // List elements must be Strings.
                        List<String> strList = (List<String>) obj;
                        for (String str : strList) {
                            builder.add(entry.getKey(), str);
                        }
                    } else {
                        builder.add(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Text fields follow the same rules as the form body. For files, a String value is one path
     * sent with the file name "a.jpg", a List sends each path as "0.jpg", "1.jpg" and so on, and
     * null or other values are skipped. Every file part is typed image/jpg whatever the file
     * holds.
     */
    private RequestBody createMultipartBuilder(Map<String, Object> params, Map<String, Object> fileParams) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if (obj != null) {
                    if (obj instanceof List) {
                        List<String> strList = (List<String>) obj;
                        for (String str : strList) {
                            builder.addFormDataPart(entry.getKey(), str);
                        }
                    } else {
                        builder.addFormDataPart(entry.getKey(), entry.getValue().toString());
                    }
                }
            }
        }
        for (Map.Entry<String, Object> entry : fileParams.entrySet()) {
            Object obj = entry.getValue();
            if (obj != null) {
                if (obj instanceof String) {
                    builder.addFormDataPart(entry.getKey(), "a.jpg", RequestBody.create(MediaType.parse("image/jpg"), new File(entry.getValue().toString())));
                } else if (obj instanceof List) {
                    // The counter starts again at 0 for each key, so two list keys both send a
                    // "0.jpg".
                    int i = 0;
                    List<String> strList = (List<String>) obj;
                    for (String str : strList) {
                        builder.addFormDataPart(entry.getKey(), (i++) + ".jpg", RequestBody.create(MediaType.parse("image/jpg"), new File(str)));
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * onBefore runs on the calling thread before the call is enqueued. Each outcome posts one
     * runnable to the main thread that calls onFailure or onResponse and then onAfter, so onAfter
     * comes right after whichever of the two ran.
     */
    private void deliveryResult(BaseRequest baseRequest, Request request) {
        final AbstractRequestCallBack requestCallBack = baseRequest.getRequestCallBack();
        requestCallBack.onBefore();

        myOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(final Request request, final IOException e) {
                // OkHttp calls this on a worker thread, and the post moves the callback to the
                // main thread.
                myDeliveryHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallBack.onFailure(request, e);
                        requestCallBack.onAfter();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body, which can then not be read again. Carriage
                // returns are stripped before the text is logged and parsed.
                String value = response.body().string().replace("\r", "");

                LogUtil.logWarn(value);

                EntityWrapper baseWrapper;
                try {
                    baseWrapper = JSON.parseObject(value, EntityWrapper.class);
                } catch (JSONException e) {
                    baseWrapper = null;
                }
                // A reply that holds no wrapper, such as an error page or an empty body, fails
                // like a transport error, so onFailure and onAfter still reach the caller.
                if (baseWrapper == null) {
                    // Calls this Callback's own onFailure, so a reply with no wrapper takes the
                    // same main-thread path as a transport error.
                    onFailure(response.request(), new IOException("no reply wrapper in " + response));
                    return;
                }
                if (baseWrapper.isSuccess()) {
                    // 解析响应数据
                    final EntityWrapper entityWrapper = baseRequest.analysisResponseData(value);
                    myDeliveryHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallBack.onResponse(entityWrapper);
                            requestCallBack.onAfter();
                        }
                    });
                } else {
                    // The wrapper is serialized again instead of passing the raw text, so
                    // analysisResponseData sees only what EntityWrapper's properties hold.
                    final EntityWrapper entityWrapper = baseRequest.analysisResponseData(JSON.toJSONString(baseWrapper));
                    // Server-side errors that carry the wrapper still arrive through onResponse;
                    // onFailure is for transport IOExceptions and replies without a wrapper.
                    myDeliveryHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestCallBack.onResponse(entityWrapper);
                            requestCallBack.onAfter();
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches the tag each request supplies through getTag. AbstractBaseRequest returns null and
     * no tag is then set, so those requests can't be cancelled this way.
     */
    public static void cancelWithTag(Object tag) {
        getInstance().myOkHttpClient.cancel(tag);
    }

    public class GetDelegate {

        private Request buildGetRequest(String apiUrl, Map<String, Object> params, MyHashMap headParams, Object tag) {
            // GET sends the parameters only in the query string and has no body.
            Request.Builder builder = new Request.Builder().url(BASE_URL + apiUrl + buildQuery(params, "UTF-8"));
            if (tag != null) {
                builder.tag(tag);
            }
            // headParams must not be null; an empty map just adds no headers.
            if (!headParams.isEmpty()) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
    }

    public class PostDelegate {

        private Request buildPostFormRequest(String apiUrl, Map<String, Object> params, MyHashMap headParams, Map<String, Object> fileParams, Object tag) {
            RequestBody requestBody = null;
            // A non-null file map selects multipart even when it is empty.
            if (fileParams != null) {
                requestBody = createMultipartBuilder(params, fileParams);
            } else {
                requestBody = createFormEncodingBuilder(params);
            }
            return buildPostRequest(apiUrl, requestBody, headParams, tag);
        }

        private Request buildPostRequest(String apiUrl, RequestBody requestBody, MyHashMap headParams, Object tag) {
            Request.Builder builder = new Request.Builder().url(BASE_URL + apiUrl);
            // buildPostFormRequest always passes a body, so its requests are POSTs; with a null
            // body the builder would keep its default GET.
            if (requestBody != null) {
                builder.post(requestBody);
            }
            if (tag != null) {
                builder.tag(tag);
            }
            if (!headParams.isEmpty()) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
    }

    public class DeleteDelegate {

        private Request buildDeleteRequest(String apiUrl, Map<String, Object> params, MyHashMap headParams, Object tag) {
            Request.Builder builder = new Request.Builder().url(BASE_URL + apiUrl + buildQuery(params, "UTF-8"));
            // DELETE is sent with no body, so its parameters travel only in the query string.
            builder.method("DELETE", null);
            if (tag != null) {
                builder.tag(tag);
            }
            if (!headParams.isEmpty()) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        }
    }

    /**
     * Entries with an empty name or a null value are skipped, names are appended as they are, and
     * values are URL-encoded after toString. For example, {page=1, q="a b"} gives "?page=1&q=a+b",
     * with entries in the map's iteration order. A non-empty map whose entries are all skipped
     * yields just "?".
     */
    private static String buildQuery(Map<String, Object> params, String charset) {

        String queryStr;
        if (params == null || params.isEmpty()) {
            queryStr = "";
        } else {
            StringBuilder query = new StringBuilder();
            boolean hasParam = false;
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String name = entry.getKey();
                Object value = entry.getValue();
                if (MyStringUtils.areNotEmpty(name) && value != null) {
                    if (hasParam) {
                        query.append("&");
                    } else {
                        hasParam = true;
                    }
                    query.append(name).append("=").append(encode(value.toString(), charset));
                }
            }
            queryStr = "?" + query.toString();
        }
        return queryStr;
    }

    /**
     * An unknown charset raises UnsupportedEncodingException, an IOException, which is rethrown
     * unchecked; "UTF-8", the only charset passed here, is always supported.
     */
    private static String encode(String data, String charset) {
        String encodeData = "";
        // Data that MyStringUtils counts as empty is returned as "" without encoding.
        if (!MyStringUtils.isEmpty(data)) {
            try {
                encodeData = URLEncoder.encode(data, charset);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return encodeData;
    }
}
