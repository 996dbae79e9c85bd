/*
 * Looks up how many times one page address has been shared on Google+, Facebook, LinkedIn,
 * Pinterest, StumbleUpon and Weibo, and reports each total through its own method of
 * ShareCountCallBack. sendGetShareCountRequest runs the lookups one after another, each on its own
 * short-lived thread. Every lookup builds its own Retrofit client against that network's base
 * address and enqueues a request built from the url given to the constructor. On a usable response
 * it both stores the number in the matching count field and hands it to the callback. Responses
 * arrive asynchronously, so callbacks can fire in any order and after sendGetShareCountRequest has
 * returned.
 */
package cn.lansarix.app.Accessor;

import android.util.Log;

import cn.lansarix.app.datas.FBShareCountResponse;
import cn.lansarix.app.datas.GPlusShareCountRequest;
import cn.lansarix.app.datas.GPlusShareCountResponse;
import cn.lansarix.app.datas.LinkedinShareCountResponse;
import cn.lansarix.app.datas.StumbleuponShaerCountResponse;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareCountAccessor {
    /**
     * Page address sent to every network; set once by the constructor and read by each lookup when
     * it builds its request.
     */
    private String url;
    /**
     * Last total delivered for each network, starting at 0; these fields are written from the
     * Retrofit response callbacks, which run on Retrofit's callback executor (the main thread on
     * Android) rather than on the thread that started the request.
     */
    private int googlePlusCount = 0;
    private int facebookCount = 0;
    private int linkedinCount = 0;
    private int pinterestCount = 0;
    private int stumbleuponCount = 0;
    private int weiboCount = 0;

    /**
     * initial with url
     *
     * @param _url url of article or page of calculate
     */
    public ShareCountAccessor(String _url) {
        url = _url;
    }

    /**
     * Receives one call per network whose lookup produces a number. Google+ and Facebook also
     * report 0 when their request fails, but the other networks make no call on a failed request
     * or unreadable reply, so callers cannot count on receiving all six calls.
     */
    public interface ShareCountCallBack {
        /**
         * Google+ share Api callback
         *
         * @param count total google+ count
         */
        void onGPlusResponse(final int count);

        /**
         * Facebook share Api callback
         *
         * @param count total facebook count
         */
        void onFaceBookResponse(final int count);

        /**
         * Linkedin share Api callback
         *
         * @param count total linkedin count
         */
        void onLinkedinResponse(final int count);

        /**
         * Pinterest share Api callback
         *
         * @param count total pinterest count
         */
        void onPinterestResponse(final int count);

        /**
         * Stumbleupon share Api callback
         *
         * @param count total stumbleupon count
         */
        void onStumbleuponResponse(final int count);

        /**
         * Weibo share Api callback
         *
         * @param count total weibo count
         */
        void weiboResponse(final int count);
    }

    /**
     * Send request to sharecount sites and execute callback
     *
     * @param callBack callback to receive share count results
     */
    public void sendGetShareCountRequest(final ShareCountCallBack callBack) {
        // Each lookup runs on a new thread that is joined before the next one starts, so the
        // requests are set up strictly in this order. join returns once the request has been
        // handed to Retrofit's enqueue, not when its answer arrives.
        Thread googlePlusThread = new Thread() {
            @Override
            public void run() {
                getGooglePlusShareCount(callBack);
            }
        };
        googlePlusThread.start();
        try {
            googlePlusThread.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting is only printed; the method carries on and starts the
            // next lookup, and catching the exception leaves the thread's interrupt flag cleared.
            e.printStackTrace();
        }
        Thread facebookThread = new Thread() {
            @Override
            public void run() {
                getFacebookShareCount(callBack);
            }
        };
        facebookThread.start();
        try {
            facebookThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Thread linkedThread = new Thread() {
            @Override
            public void run() {
                getlinkedinShareCount(callBack);
            }
        };
        linkedThread.start();
        try {
            linkedThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Thread pinterestThread = new Thread() {
            @Override
            public void run() {
                getpinterestShareCount(callBack);
            }
        };
        pinterestThread.start();
        try {
            pinterestThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Thread stumbleuponThread = new Thread() {
            @Override
            public void run() {
                getstumbleuponShareCount(callBack);
            }
        };
        stumbleuponThread.start();
        try {
            stumbleuponThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Thread weiboThread = new Thread() {
            @Override
            public void run() {
                getweiboShareCount(callBack);
            }
        };
        weiboThread.start();
        try {
            weiboThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached once all six requests are enqueued, which says nothing about whether any count
        // has come back yet.
        Log.i("FINISHTHREAD", String.valueOf(Thread.currentThread()));
    }

    /**
     * Posts a JSON request body built from url to the Google endpoint, passing "application/json"
     * as both of the first two arguments. A response counts only when it is successful and its
     * result is non-null; every other outcome reports 0 and resets googlePlusCount.
     */
    private void getGooglePlusShareCount(final ShareCountCallBack callBack) {
        Log.i("GPTHREAD", String.valueOf(Thread.currentThread()));
        String baseUrl = "https://clients6.google.com/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        GPlusShareCountRequest request = new GPlusShareCountRequest(url);
        Call<GPlusShareCountResponse> call = services.getGooglePlusShareCount("application/json", "application/json", request);
        call.enqueue(new Callback<GPlusShareCountResponse>() {
            @Override
            public void onResponse(Call<GPlusShareCountResponse> call, Response<GPlusShareCountResponse> response) {
                if (response.isSuccessful() && response.body().getResult() != null) {
                    Log.i("ShareCount", "Success");
                    googlePlusCount = response.body().getShareCount();
                    callBack.onGPlusResponse(response.body().getShareCount());
                } else {
                    Log.i("ShareCount", "Fail");
                    callBack.onGPlusResponse(0);
                    googlePlusCount = 0;
                }
            }

            @Override
            public void onFailure(Call<GPlusShareCountResponse> call, Throwable t) {
                // A transport failure, where no HTTP response arrives at all, is also reported as
                // 0, so the caller still hears from Google+.
                callBack.onGPlusResponse(0);
                googlePlusCount = 0;
                Log.i("Error", t.getLocalizedMessage());
            }
        });
    }

    private void getvkShareCount(final ShareCountCallBack callBack) {
        Log.i("PITHREAD", String.valueOf(Thread.currentThread()));
        String baseUrl = "https://vk.com/share.php/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<ResponseBody> call = services.getvkShareCount("count", "1", url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    res = res.substring(res.indexOf("(") + 1, res.indexOf(")"));
                    res = res.substring(3);
                    int count = Integer.parseInt(res);
                    Log.i("", "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Queries the StumbleUpon badge info service with url. On a response, the stored field takes
     * result.views directly while the callback receives getShareCount(). A failed request leaves
     * both the field and the callback untouched.
     */
    private void getstumbleuponShareCount(final ShareCountCallBack callBack) {
        Log.i("STTHREAD", String.valueOf(Thread.currentThread()));
        String baseUrl = "http://www.stumbleupon.com/services/1.01/badge.getinfo/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<StumbleuponShaerCountResponse> call = services.getstumbleuponShareCount(url);
        call.enqueue(new Callback<StumbleuponShaerCountResponse>() {
            @Override
            public void onResponse(Call<StumbleuponShaerCountResponse> call, Response<StumbleuponShaerCountResponse> response) {
                stumbleuponCount = response.body().result.views;
                callBack.onStumbleuponResponse(response.body().getShareCount());
                Log.i("", "");
            }

            @Override
            public void onFailure(Call<StumbleuponShaerCountResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The Pinterest count service answers with JSON wrapped in a function call, so the text
     * between the first "(" and the first ")" is cut out and parsed. For example,
     * prefix({"url":"u","count":12}) yields {"url":"u","count":12}. A read or JSON error is only
     * printed, and no callback is made.
     */
    private void getpinterestShareCount(final ShareCountCallBack callBack) {
        Log.i("PITHREAD", String.valueOf(Thread.currentThread()));

        String baseUrl = "https://widgets.pinterest.com/v1/urls/count.json/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<ResponseBody> call = services.getpinterestShareCount(url, "text");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    res = res.substring(res.indexOf("(") + 1, res.indexOf(")"));
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        // Reading the value with get(...).toString() and then parseInt accepts the
                        // count both as a JSON number and as a numeric string, for example 12 or
                        // "12", giving 12 either way.
                        int count = Integer.parseInt(jsonObj.get("count").toString());
                        callBack.onPinterestResponse(count);
                        pinterestCount = count;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the LinkedIn count service for url with "json" as the second argument, and Gson reads
     * the reply into LinkedinShareCountResponse. linkedinCount takes the raw count field while the
     * callback gets getShareCount(). A failed request produces no callback.
     */
    private void getlinkedinShareCount(final ShareCountCallBack callBack) {
        Log.i("LITHREAD", String.valueOf(Thread.currentThread()));

        String baseUrl = "https://www.linkedin.com/countserv/count/share/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<LinkedinShareCountResponse> call = services.getlinkedinShareCount(url, "json");
        call.enqueue(new Callback<LinkedinShareCountResponse>() {
            @Override
            public void onResponse(Call<LinkedinShareCountResponse> call, Response<LinkedinShareCountResponse> response) {
                Log.i("res", String.valueOf(response.body().count));
                linkedinCount = response.body().count;
                callBack.onLinkedinResponse(response.body().getShareCount());
            }

            @Override
            public void onFailure(Call<LinkedinShareCountResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The Graph reply is read as a map keyed by page address, so the entry is looked up with the
     * same url that was sent, and the count comes from that entry's getShareCount. A non-success
     * status and a transport failure both report 0.
     */
    private void getFacebookShareCount(final ShareCountCallBack callBack) {
        Log.i("FBTHREAD", String.valueOf(Thread.currentThread()));
        String baseUrl = "https://graph.facebook.com/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<HashMap<String, FBShareCountResponse>> call = services.getFacebookShareCount(url);
        call.enqueue(new Callback<HashMap<String, FBShareCountResponse>>() {
            @Override
            public void onResponse(Call<HashMap<String, FBShareCountResponse>> call, Response<HashMap<String, FBShareCountResponse>> response) {
                if (response.isSuccessful()) {
                    Log.i("ShareCount-Facebook", "Success");
                    int count = response.body().get(url).getShareCount();
                    facebookCount = count;
                    callBack.onFaceBookResponse(count);
                } else {
                    callBack.onFaceBookResponse(0);
                    facebookCount = 0;
                }
            }

            @Override
            public void onFailure(Call<HashMap<String, FBShareCountResponse>> call, Throwable t) {
                callBack.onFaceBookResponse(0);
                facebookCount = 0;
                Log.i("Error", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Makes two chained requests. The first shortens url with the Sina short-URL service. The
     * second, asking for the share count of the shortened address, is built and enqueued only
     * inside the first one's response handler, so a Weibo count can only arrive after shortening
     * succeeds.
     */
    private void getweiboShareCount(final ShareCountCallBack callBack) {
        Log.i("PITHREAD", String.valueOf(Thread.currentThread()));
        String baseUrl = "http://api.t.sina.com.cn/short_url/shorten.json/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService services = retrofit.create(APIService.class);
        Call<ResponseBody> call = services.getweiboShorturl(url, "YOUR_WEIBO_APP_KEY");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    // The reply is a JSON array. The text between the first "[" and the first "]"
                    // is parsed as a single object, so [{"url_short":"s","url_long":"u"}] yields
                    // the object with url_short "s".
                    res = res.substring(res.indexOf("[") + 1, res.indexOf("]"));
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        String url_short = jsonObj.get("url_short").toString();
                        // The second client targets the counts endpoint and is given the short
                        // address from the first reply, with the same second argument as the
                        // shortening call.
                        String baseUrl = "http://api.t.sina.com.cn/short_url/share/counts.json/";
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(baseUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        APIService services = retrofit.create(APIService.class);
                        Call<ResponseBody> call_share_count = services.getweiboShareCount(url_short, "YOUR_WEIBO_APP_KEY");
                        call_share_count.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    String res = response.body().string();
                                    // Uses the same bracket extraction as the shortening reply.
                                    // share_counts is read as text and parsed, so
                                    // [{"url_short":"s","share_counts":"7"}] gives 7, which goes
                                    // to the callback and to weiboCount.
                                    res = res.substring(res.indexOf("[") + 1, res.indexOf("]"));
                                    try {
                                        JSONObject jsonObj = new JSONObject(res);
                                        int count = Integer.parseInt(jsonObj.get("share_counts").toString());
                                        callBack.weiboResponse(count);
                                        weiboCount = count;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                t.printStackTrace();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A failed shortening request is dropped without any callback, so no Weibo count is
            // reported.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
