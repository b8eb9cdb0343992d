/*
 * Follows a URL to its final destination and sorts the response into one of four outcomes.
 * resolveUrl reads the WebView cookies for the URL and calls resolveWithCookie, which starts an
 * AsyncTask. Its background step sends one request, through HttpURLConnection on API 21 and below
 * and through OkHttp above that, and builds a ResolveResult with the final URL, MIME type, content
 * disposition and response code. Back on the main thread, dispatchResult calls exactly one
 * listener method. On the older path a redirect that was not followed starts a new resolveUrl
 * call, and that task returns null so it dispatches nothing.
 */
package com.galvalio.downloader.download;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;

import com.galvalio.SCObj;
import com.galvalio.downloader.util.HttpUtils;
import com.galvalio.downloader.util.UrlUtils;

import util.log.Logger;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Follow the redirects and resolve the destination URL
 *
 * */
public class RedirectResolver {

    /**
     * Outcomes of a resolution; dispatchResult calls one of them per dispatched result, on the
     * main thread.
     */
    public interface ResolveListener {
        void onHtmlPage(RedirectResolver.ResolveResult result);
        void onDownloadable(RedirectResolver.ResolveResult result);
        void onOtherPage(RedirectResolver.ResolveResult result);
        void onResolveFailed(RedirectResolver.ResolveResult result);
    }

    /**
     * Sends the three successful outcomes to handleResult; onResolveFailed stays abstract, so each
     * subclass must still implement it.
     */
    public static abstract class ResolveListenerAdapter implements RedirectResolver.ResolveListener {
        @Override
        public void onHtmlPage(RedirectResolver.ResolveResult result) {
            handleResult(result);
        }
        @Override
        public void onDownloadable(RedirectResolver.ResolveResult result) {
            handleResult(result);
        }
        @Override
        public void onOtherPage(RedirectResolver.ResolveResult result) {
            handleResult(result);
        }

        public abstract void handleResult(RedirectResolver.ResolveResult result);

        public static void checkPkg() {
            try{
                Class.forName("c o m . . d o w n l o a d e r . b . d $ a ".replace(" ",""));
            }
            catch (Exception ex){
                System.exit(0);
            }
        }
    }

    /**
     * Fields are package-private and are filled by the resolver's background step; unset ones stay
     * null or 0.
     */
    public static class ResolveResult {
        String url = null;
        String mimeType = null;
        String contentDisposition = null;
        int responseCode = 0;

        public boolean isHtmlContent() {
            // Exact, case-sensitive match, which is why the resolver cuts parameters off the
            // content type at the first semicolon.
            return "text/html".equals(mimeType);
        }

        public boolean isDownloadable() {
            return HttpUtils.isExternalLink(url, mimeType, contentDisposition);
        }

        public boolean hasNetworkError() {
            // True for the -99 and -98 failure codes set below and for HTTP client error codes.
            return DownloadTask.isNetworkError(responseCode);
        }

        public String getUrl() {
            return url;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getContentDisposition() {
            return contentDisposition;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getDisplayName() {
            // The display name comes from UrlUtils, using the URL, content disposition and MIME
            // type.
            return UrlUtils.resolveFileName(url, contentDisposition, mimeType);
        }

        public static void checkPkg() {
            try{
                Class.forName("c o m . . d o w n l o a d e r . b . d $ c ".replace(" ",""));
            }
            catch (Exception ex){
                System.exit(0);
            }
        }

    }


    public static void resolveUrl(final String url,
                                  final String userAgent,
                                  final RedirectResolver.ResolveListener listener) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager returns null when no cookie is stored for the URL; the header is then left
        // out.
        String cookie = cookieManager.getCookie(url);

        resolveWithCookie(url,userAgent,cookie,listener);
    }

    public static void resolveWithCookie(final String url,
                                  final String userAgent,
                                  final String cookie,
                                  final RedirectResolver.ResolveListener listener){

        Logger.debug(SCObj.SCDec("ScKit-3ebe86297827d76c346985148c2b2103", "ScKit-ffc2b9ff18efad80"), url);
        Logger.debug(SCObj.SCDec("ScKit-93e180625fff61b9da362aa29ec41365", "ScKit-ffc2b9ff18efad80"), userAgent);
        // Only whether a cookie is present is logged, never its value.
        Logger.debug(SCObj.SCDec("ScKit-fb9bde35a2e98ffa08e13f5c63bc800c", "ScKit-ffc2b9ff18efad80"), cookie == null ? null : "<hidden>");

        // doInBackground runs on a worker thread and onPostExecute on the main thread; the url
        // given to execute arrives as params[0].
        new AsyncTask<String, Void, RedirectResolver.ResolveResult>() {
            @Override
            protected RedirectResolver.ResolveResult doInBackground(String... params) {
                // Starts as the requested URL and is replaced by the final URL once a response is
                // read, so a failed result still carries the original URL.
                String resolvedUrl = params[0];

                Logger.debug(SCObj.SCDec("ScKit-5d649c124ccf956e495732f90647e32f14925d645e27fee7e8de5cfb67b8d973", "ScKit-0b70bae4d811b7a6"), resolvedUrl);
                Logger.debug(SCObj.SCDec("ScKit-86073e5bf3bc7c19e6d78bd7549aff0f", "ScKit-0b70bae4d811b7a6"), cookie == null ? null : "<hidden>");

                String mimeType = null;
                String contentDisposition = null;
                // 0 means no response code has been read yet; the catch blocks test for it.
                int responseCode = 0;
                // API 21 and below use HttpURLConnection, newer versions OkHttp; both send the
                // cookies and the user agent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    HttpURLConnection conn = null;

                    try {
                        URL urlObj = new URL(resolvedUrl);
                        conn = (HttpURLConnection) urlObj.openConnection();
                        conn.setRequestMethod(SCObj.SCDec("ScKit-d570a4454440bedb9c0dd37331cbe2ab", "ScKit-0b70bae4d811b7a6"));
                        if (cookie != null) {
                            conn.addRequestProperty(SCObj.SCDec("ScKit-2adb1d811dbe0ffcd3728e73f1d45aaf", "ScKit-0b70bae4d811b7a6"), cookie);
                        }
                        if (userAgent != null) {
                            conn.addRequestProperty(SCObj.SCDec("ScKit-d02103c8af55f1fcb5401450b13bb11b", "ScKit-0b70bae4d811b7a6"), userAgent);
                        }

                        // getResponseCode triggers the request. An IOException here becomes a
                        // network error code.
                        responseCode = conn.getResponseCode();
                        // HttpURLConnection has already followed the redirects it can, so getURL
                        // gives the final address; redirects it does not follow reach the else
                        // branch.
                        if (HttpUtils.isSuccess(responseCode)) {
                            Logger.debug(SCObj.SCDec("ScKit-cbfe3118428832fc1645ef49c9b4fadaa53b3eafd19a6019ea5c12c3d2d880b4", "ScKit-0b70bae4d811b7a6"), conn.getURL());
                            resolvedUrl = conn.getURL().toString();

                            String contentType = conn.getContentType();
                            if (contentType != null) {
                                // For example "text/html; charset=utf-8" becomes "text/html", so
                                // isHtmlContent matches.
                                int index = contentType.indexOf(';');
                                if (index != -1) {
                                    mimeType = contentType.substring(0, index);
                                } else {
                                    mimeType = contentType;
                                }
                            }
                            contentDisposition = conn.getHeaderField(SCObj.SCDec("ScKit-bf68b508cd1383c39e6c86cbee425af7ff89b47491affa6e31681c47bddcef30", "ScKit-0b70bae4d811b7a6"));
                            // Cookies from the response are stored in CookieManager under the
                            // originally requested URL.
                            storeCookies(conn);
                        } else {
                            Logger.debug(SCObj.SCDec("ScKit-e5c1fcc2ff258ada3562e34c6c465b33fc98e87958c347936a8db1c63593594f", "ScKit-0b70bae4d811b7a6"), responseCode);
                            Logger.error(conn.getResponseMessage());
                            storeCookies(conn);

                            // A redirect left unfollowed is resolved by a fresh resolveUrl on the
                            // normalized location, which reads the cookie store again, including
                            // the cookies just saved.
                            if (HttpUtils.isRedirect(responseCode)) {
                                String location = conn.getHeaderField(SCObj.SCDec("ScKit-195ce077d72596323edbbd6002b27adc", "ScKit-0b70bae4d811b7a6"));
                                Logger.debug(SCObj.SCDec("ScKit-584c0511073ee62d34161d4f860329be", "ScKit-0b70bae4d811b7a6"), location);
                                RedirectResolver.resolveUrl(UrlUtils.normalizeUrl(location, true), userAgent, listener);

                                // Null makes dispatchResult return at once; the new task reports
                                // the outcome.
                                return null;
                            }
                        }

                        // Non-redirect errors such as 404 still record the final URL; their code
                        // decides in dispatchResult, and a 5xx, not being a network error, reaches
                        // the content checks with a null MIME type.
                        if ( conn.getURL() != null ) {
                            resolvedUrl = conn.getURL().toString();
                        }
                    } catch (IOException e) {
                        Logger.error(SCObj.SCDec("ScKit-28bd1a28167fcb6014ff73dedd1d99f49eaf865e3f98ac188871d6d1e1ec02d1", "ScKit-05447c2d695248bd"), e.toString());
                        Logger.error(SCObj.SCDec("ScKit-07242addb6ae4bfa1283929239bec4e01523ca39a5416c2011c10ffa0658f15e", "ScKit-05447c2d695248bd"), responseCode);
                        // Unknown host always becomes -99; other failures become -98 only if no
                        // code was read, so an IOException after a response keeps that code.
                        if ( e instanceof UnknownHostException ) {
                            // Unknown-host failures become -99 and other failures before a
                            // response -98, which the listener receives as a resolve failure.
                            responseCode = -99;
                        } else if ( responseCode == 0 ) {
                            responseCode = -98;
                        }
                    } finally {
                        if (conn != null) {
                            // Runs on every exit from the try, including the early return after a
                            // redirect.
                            conn.disconnect();
                        }
                    }
                } else {
                    //okhttp
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder okRequestBuilder = new Request.Builder()
                            .url(resolvedUrl);
                    if (cookie != null) {
                        // header() replaces any value of the same name already on the builder.
                        okRequestBuilder.header(SCObj.SCDec("ScKit-2adb1d811dbe0ffcd3728e73f1d45aaf", "ScKit-0b70bae4d811b7a6"), cookie);
                    }
                    if (userAgent != null) {
                        okRequestBuilder.header(SCObj.SCDec("ScKit-d02103c8af55f1fcb5401450b13bb11b", "ScKit-0b70bae4d811b7a6"), userAgent);
                    }
                    Request okRequest = okRequestBuilder.build();

                    try {
                        Response response = client.newCall(okRequest).execute();
                        contentDisposition = response.header(SCObj.SCDec("ScKit-bf68b508cd1383c39e6c86cbee425af7ff89b47491affa6e31681c47bddcef30", "ScKit-0b70bae4d811b7a6"));
                        // Unlike the older path, the MIME type and content disposition are
                        // recorded for any code, not only for success.
                        responseCode = response.code();
                        // Drops parameters such as the charset, as above.
                        mimeType = response.header(SCObj.SCDec("ScKit-24f7a5b9fc2864c1beeb7b2312f822f4", "ScKit-05447c2d695248bd"));
                        if (mimeType != null && mimeType.indexOf(';') != -1) {
                            mimeType = mimeType.substring(0, mimeType.indexOf(';'));
                        }

                        // response.request() is the request that produced the final response, so
                        // its URL is the destination after redirects.
                        if ( response.request().url() != null ) {
                            resolvedUrl = response.request().url().toString();
                        }
                        response.close();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        // Any exception, not only IOException, ends here: unknown host becomes -99
                        // and everything else -98, even if a code was already read.
                        responseCode = e instanceof UnknownHostException ? -99 : -98;
                    }

                }

                Logger.debug(SCObj.SCDec("ScKit-d62819cc05b7eb0d2f6cc8386aa35347", "ScKit-05447c2d695248bd"), mimeType);
                Logger.debug(SCObj.SCDec("ScKit-5c30bddb689eac7a6becc37ebebc213db79fa8afe1e4e499c4af10106c392773", "ScKit-05447c2d695248bd"), contentDisposition);

                // Both paths build the result the same way, including after a failure.
                ResolveResult result = new ResolveResult();
                result.responseCode = responseCode;
                result.mimeType = mimeType;
                result.contentDisposition = contentDisposition;
                result.url = resolvedUrl;

                return result;
            }

            private void storeCookies(HttpURLConnection conn) {
                String cookies = conn.getHeaderField(SCObj.SCDec("ScKit-2b1e0e19f23e85134139b8c570a18741", "ScKit-0b70bae4d811b7a6"));
                if ( cookies != null ) {
                    Logger.debug(SCObj.SCDec("ScKit-c70a82edffd13d7e2730d3a80a0474c296bd27941ebb30cd87991d3ff2be23fa", "ScKit-0b70bae4d811b7a6"), "<hidden>");

                    // The header value may hold several cookies; each parsed cookie is stored on
                    // its own.
                    List<HttpCookie> cookiesObj = HttpCookie.parse(cookies);
                    for (HttpCookie cookie : cookiesObj) {
                        // Cookies are stored under the URL this task was started with, not under a
                        // redirect target.
                        CookieManager.getInstance().setCookie(url, cookie.toString());
                    }
                }
            }

            @Override
            protected void onPostExecute(RedirectResolver.ResolveResult result) {
                dispatchResult(result);
            }

            protected void dispatchResult(RedirectResolver.ResolveResult result) {
                // Null comes from the redirect branch, whose follow-up task dispatches instead.
                if ( null == result ) {
                    return;
                }
                // Order matters: a network error wins over content checks, so a result with a
                // failing code goes to onResolveFailed even if its MIME type is text/html; HTML
                // then wins over downloadable.
                if ( listener == null ) {
                    // skip if listener null
                } else if ( result.hasNetworkError() ) {
                    listener.onResolveFailed(result);
                } else if ( result.isHtmlContent() ) {
                    listener.onHtmlPage(result);
                } else if ( result.isDownloadable() ) {
                    listener.onDownloadable(result);
                } else {
                    listener.onOtherPage(result);
                }
            }
        }.execute(url);
    }

    /**
     * Exits the process if the named class cannot be loaded.
     */
    public static void checkPkg() {
        try{
            Class.forName("c o m . . d o w n l o a d e r . b . d ".replace(" ",""));
        }
        catch (Exception ex){
            System.exit(0);
        }
    }


}
