/*
 * Sets up app-wide services when the process starts and hands out shared service objects that are
 * built on first request. onCreate must run before the getters that pass httpClient along (image
 * loader, upload manager, web client), since that field is only assigned there. The getters form a
 * chain: getAuthManager needs getModel, which needs getDataProvider, getWebClient and getConfig,
 * so the first call to any of them can build several objects. Every network request asks
 * getRequestHeaders for its headers, so the user agent and auth token are worked out fresh each
 * time rather than stored on the client.
 */
package com.draroza.zenfolio.browser;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.BugReport;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.DownloaderManager;
import com.draroza.zenfolio.browser.core.GroupModel;
import com.draroza.zenfolio.browser.core.ImageLoaderPicasso;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.core.ZenfolioClientProvider;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.event.NotAuthenticatedEvent;
import com.draroza.zenfolio.browser.service.ConnectionStatusReceiver;
import com.draroza.zenfolio.browser.sync.ToGoSyncService;
import com.draroza.zenfolio.browser.utils.Installation;
import com.draroza.zenfolio.browser.utils.LoggingSetup;
import com.draroza.zenfolio.core.DataProviderSQL;
import com.draroza.zenfolio.core.DatabaseHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.utils.NetworkUtils;
import com.draroza.zenfolio.web.ZenfolioClient;
import com.localytics.android.Localytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.acra.annotation.ReportsCrashes;
import org.greenrobot.eventbus.EventBus;

@ReportsCrashes(formUri = "http://www.bugsense.com/api/acra?api_key=" +
		BuildConfig.ACRA_API_KEY)
public class ZenfolioApplication extends MultiDexApplication
{
	private final static String TAG = com.draroza.zenfolio.browser.ZenfolioApplication.class.getName();

	private final static String HEADER_USER_AGENT = "User-Agent";

	private final static String HEADER_CACHE_CONTROL = "Cache-Control";
	private final static String HEADER_CACHE_MAX_AGE_VAL = "max-age=2629000";

	private final static boolean LOG_HTTP_CONTENT = false;

	private ImageLoader imageLoader;
	private UploadManager uploadManager;
	private OkHttpClient httpClient;
	private DownloaderManager downloadManager;
	private ZenfolioClient webClient;
	private DataProviderSQL dataProvider;
	private Model model;
	private AuthManager authManager;
	private Config config;
	private GroupModel groupModel;

	public ArrayList<UploadElement> selectedUploadElements;

	@Override
	public void onCreate()
	{
		super.onCreate();

		//setup Bugsee bug report library
		BugReport.init(this);

		// setup logging
		LoggingSetup.setupLogging(this);

		// integrate Localytics
		Localytics.autoIntegrate(this);

		// Builds the Prefs library's shared preference store here, before any component that reads
		// preferences is created.
		Prefs.Builder prefsBuilder = new Prefs.Builder();
		prefsBuilder.setContext(this)
				.setMode(Context.MODE_PRIVATE)
				.setPrefsName(getPackageName())
				.setUseDefaultSharedPreference(true)
				.build();

		// Must be assigned before any getter that passes httpClient is called, or those objects
		// get a null client.
		httpClient = buildOkHttpClient();

		// Registered on the application context with no matching unregister, so the receiver stays
		// active for the whole life of the process.
		ConnectionStatusReceiver receiver = new ConnectionStatusReceiver();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(receiver, intentFilter);

		// make sure Togo sync service is started
		startToGoSyncService(null);
	}

	// try to maintain ToGo sync service alive
	public void startToGoSyncService(@Nullable Long groupId)
	{
		ToGoSyncService.startService(this, groupId);
	}

	public ImageLoader getImageLoader()
	{
		// Built on first call and reused afterwards; the check is not synchronized, so this is
		// meant for use from a single thread such as the main thread.
		if (imageLoader == null) {
			imageLoader = new ImageLoaderPicasso(getApplicationContext(), httpClient);
		}
		return imageLoader;
	}

	public UploadManager getUploadManager()
	{
		if (uploadManager == null) {
			// The header supplier is passed as a method reference, so uploads get the token that
			// is current when each request is made, not the one present when the manager was
			// created.
			uploadManager = new UploadManager(getApplicationContext(), httpClient,
				this::getRequestHeaders,
				getModel(), getConfig(), getAuthManager());
		}
		return uploadManager;
	}

	OkHttpClient buildOkHttpClient()
	{
		// Added below as a network interceptor, so it rewrites real server responses before
		// OkHttp's cache decides whether to store them. For example, a response with
		// "Cache-Control: no-cache" is given "public, max-age=5000" and becomes cacheable; a
		// response with no Cache-Control header at all is treated the same way.
		Interceptor cacheInterceptor = chain -> {
			// Force a cache max age when the response does not allow caching
			Response originalResponse = chain.proceed(chain.request());
			String cacheControl = originalResponse.header(HEADER_CACHE_CONTROL);
			if (cacheControl == null || cacheControl.contains("no-store") || cacheControl.contains("no-cache") ||
					cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0") ) {
				return originalResponse.newBuilder()
						.header(HEADER_CACHE_CONTROL, "public, max-age=5000")
						.build();
			} else {
				return originalResponse;
			}
		};

		// Added as an application interceptor, so it runs before the cache is consulted. With no
		// connection, "only-if-cached" makes OkHttp answer from the cache, or return a 504
		// response instead of trying the network when nothing is cached.
		Interceptor offlineCacheInterceptor = chain -> {
			// Add offline cache headers if there is no network connectivity.
			Request request = chain.request();
			if (!NetworkUtils.isInternetConnected(getApplicationContext())) {
				request = request.newBuilder()
						.header(HEADER_CACHE_CONTROL, "public, only-if-cached")
						.build();
			}

			return chain.proceed(request);
		};

		// The cache lives in external cache storage and its size limit is set to Integer.MAX_VALUE
		// bytes.
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
				.cache(new Cache(getExternalCacheDir(), Integer.MAX_VALUE)).followRedirects(true)
				.writeTimeout(120L, TimeUnit.SECONDS)
				.readTimeout(120L, TimeUnit.SECONDS)
				.connectTimeout(120L, TimeUnit.SECONDS);

		// define Interceptor to add headers
		Interceptor headersInterceptor = chain -> {
			Request original = chain.request();
			Request.Builder requestBuilder = original.newBuilder();

			Map<String,String> headers = getRequestHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					// The header is removed before it is added so that each key appears once and
					// replaces any value already on the request, rather than being sent twice.
					requestBuilder.removeHeader(entry.getKey());
					requestBuilder.addHeader(entry.getKey(), entry.getValue());
				}
			}

			Request request = requestBuilder.build();
			return chain.proceed(request);
		};
		// Network interceptors run in the order added: headers are set on the outgoing request
		// first, then the cache interceptor rewrites the response on its way back.
		builder.addNetworkInterceptor(headersInterceptor);
		builder.addNetworkInterceptor(cacheInterceptor);
		builder.addInterceptor(offlineCacheInterceptor);

		final Interceptor thisInterceptor = chain -> chain.proceed(chain.request());

		builder.addInterceptor(thisInterceptor);

		return builder.build();
	}

	/**
	 * A new map is built on every call. User-Agent is always present. The token header is added
	 * only when a token exists and has not expired. When the token has expired, a
	 * NotAuthenticatedEvent is posted and the request goes out with no token.
	 */
	public Map<String,String> getRequestHeaders()
	{
		Map<String,String> headers = new HashMap<>();

		// USER-AGENT
		{
			String userAgent = Installation.getAppNameWithVersion(getApplicationContext());
			headers.put(HEADER_USER_AGENT, userAgent);
		}

		// ZF_TOKEN
		String userToken = getAuthManager().getCurrentUserAuthtoken();
		if (userToken != null) {
			if (!getAuthManager().isAuthtokenExpired()) {
				headers.put("X-Zenfolio-Token", userToken);
			}
			else {
				EventBus.getDefault().post(new NotAuthenticatedEvent());
			}
		}

		return headers;
	}

	public Model getModel() {
		if (model == null) {
			// Needs the data provider, the web client and the config, so it also triggers their creation.
			model = new Model(getDataProvider(), getWebClient(), getConfig());
		}
		return model;
	}

	public AuthManager getAuthManager() {
		if (authManager == null) {
			authManager = new AuthManager(getApplicationContext(), getModel());
		}
		return authManager;
	}

	public Config getConfig() {
		if (config == null) {
			config = new Config(this);
		}
		return config;
	}

	public DownloaderManager getDownloadManager()
	{
		if (downloadManager == null) {
			downloadManager = new DownloaderManager(getApplicationContext(), getConfig(), this::getRequestHeaders);
		}
		return downloadManager;
	}

	public ZenfolioClient getWebClient() {
		if (webClient == null) {
			webClient = ZenfolioClientProvider.createZenfolioClient(this, httpClient);
		}
		return webClient;
	}

	public DataProviderSQL getDataProvider() {
		// Locked on the application object so that two threads calling this at once cannot open
		// two database helpers on the same file; the other getters have no such lock.
		synchronized (this) {
			if (dataProvider == null) {
				File dbFile = new File(this.getFilesDir(), "database.db");
				// The helper is given BuildConfig.DATABASE_VERSION as its schema version and the
				// file database.db in the app's private files directory.
				DatabaseHelper helper = new DatabaseHelper(this, dbFile.getPath(), BuildConfig.DATABASE_VERSION);
				dataProvider = new DataProviderSQL(helper);
			}

			return dataProvider;
		}
	}

	public ApplicationMode getApplicationMode()
	{
		Config config = getConfig();
		return config.getApplicationMode();
	}

	public void setApplicationMode(ApplicationMode applicationMode)
	{
		Config config = getConfig();
		config.setApplicationMode(applicationMode);

		// The config is updated before the event is posted, so subscribers that call
		// getApplicationMode while handling the event already see the new value.
		EventBus.getDefault().post(new ApplicationModeEvent(applicationMode));
	}

}
