/*
 * Creates the web API client as a ZenfolioJsonClient with a fixed client identifier and the given
 * OkHttp client. The base URL comes from the zenfolio.api.url system property when it is set, and
 * from SERVER_URL otherwise.
 */
package com.draroza.zenfolio.browser.core;

import android.content.Context;

import com.draroza.zenfolio.web.ZenfolioClient;
import com.draroza.zenfolio.web.ZenfolioJsonClient;

import okhttp3.OkHttpClient;

public class ZenfolioClientProvider {
    private static final String TAG = ZenfolioClientProvider.class.getName();

    private static final String CLIENT_ID = "myZenfolio Android 3.8.5";
    private static final String SERVER_URL = "https://api.zenfolio.com/api/private/2.0/zfapi.asmx/";

    public static ZenfolioClient createZenfolioClient(Context context, OkHttpClient okHttpClient) {
        return new ZenfolioJsonClient(CLIENT_ID, System.getProperty("zenfolio.api.url", SERVER_URL), okHttpClient);
    }
}
