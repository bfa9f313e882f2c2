/*
 * Runs the init handshake by posting the same init request to every candidate host in parallel and
 * taking the first successful answer as the app's config. Candidate hosts come from a built-in
 * default list, a single configured host under certain build flags, or the server list cached by
 * the last success. Each call to startInit opens a new request queue, a round, kept in rounds so a
 * win or the final failure can cancel all of them at once. The initialized flag and failCount are
 * static and shared across rounds. The winning config is saved to preferences, copied into global
 * settings and reported to the MF listener.
 */
package init;

import app.analytics.AnalyticsReporter;
import app.api.GlobalConfig;
import app.model.GameConfig;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import util.AppInfo;
import util.LogUtil;
import util.PrefsUtil;

import request.RequestManager;

import response.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerSelector {

	/**
	 * Set once an answer with status success is parsed; from then on answers from any round are
	 * ignored. Only a reload clears it.
	 */
	private static boolean initialized;

	/**
	 * Counts failed requests, not rounds, across every round since the last reload.
	 */
	private static int failCount = 0;

	/** The queue of every round still running, so that an answer ends all rounds, not just its own. */
	private static final List<RequestQueue> rounds = new ArrayList<>();

	/**
	 * Default candidates, used until a cached server list replaces this reference or the
	 * build-flag branch clears it down to one host.
	 */
	private static List<String> hostList = new ArrayList<String>() {{
		add("https://init-primary.example");
		add("https://init-backup.example");
	}};

	/**
	 * The context must be an Activity because of the cast; the display name lands in
	 * GlobalConfig.playerName asynchronously, after INIT success may already have been reported.
	 */
	private static void fetchPlayerName(Context context) {
		PlayGames.getPlayersClient((Activity) context).getCurrentPlayer()
				.addOnSuccessListener(new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(Player player) {
						GlobalConfig.playerName = player.getDisplayName();
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						LogUtil.log("PlayGameName", e.getMessage());
					}
				});
	}

	// Sends the init request to every known host at once; the first successful answer wins.
	public static void startInit(final Context context, boolean isReload) {
		// Retries from onFailed pass false so failCount keeps growing; without a reload, a call
		// after a success keeps initialized true and the new round's answers are dropped.
		if (isReload) {
			failCount = 0;
			initialized = false;
		}
		// Any of these build flags narrows the candidates to the single configured host and
		// ignores the cache.
		if (RemoteRequestUrl.IsDebug || RemoteRequestUrl.IsChessClass || RemoteRequestUrl.IsTwCheck || RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
			hostList.clear();
			hostList.add(RemoteRequestUrl.getHOST());
		} else {
			// Otherwise the server list saved by a previous success, if there is one, becomes the
			// candidate list.
			List<String> cachedHostList = (List<String>) PrefsUtil.getInstance(context).get("HOST_CACHE");
			if (null != cachedHostList) {
				hostList = cachedHostList;
			}
		}
		// One thread per host, so all hosts are asked at the same time; registering the queue lets
		// cancelRounds reach it later.
		final RequestQueue queue = NoHttp.newRequestQueue(hostList.size());
		rounds.add(queue);
		AnalyticsReporter.getInstance().reportInitStart(context);
		for (int i = 0; i < hostList.size(); i++) {
			final String host = hostList.get(i);
			LogUtil.log("-", host);
			Map<String, Object> params = new HashMap<>();
			params.put("app_id", MF.mfContext.appId);
			params.put("device_type", "0");
			params.put("version", AppInfo.getVersion(MF.mContext));
			params.put("sdk_version", GlobalConfig.sdkVersion);

			Request<String> request = NoHttp.createStringRequest(host + "/rest/v2/init", RequestMethod.POST);
			request.add(params);
			// The index i becomes what, which onSucceed uses to look up the answering host in
			// hostList.
			queue.add(i, request, new OnResponseListener<String>() {
				@Override
				public void onStart(int what) {
					if (null != MF.mProgressDialog && !MF.mProgressDialog.isShowing()) {
						MF.mProgressDialog.show();
					}
				}

				@Override
				public void onSucceed(int what, Response<String> response) {
					// First success wins: answers arriving after initialized is set do nothing,
					// not even cancel.
					if (initialized) {
						return;
					}
					try {
						// The host is switched before parsing, so it stays switched even when the
						// body cannot be parsed or reports a failure.
						RemoteRequestUrl.setHOST(hostList.get(what));
						String apiResult = response.get();
						LogUtil.log("AutoSelectResponse", apiResult);
						ApiResponse<GameConfig> resp = JSON.parseObject(apiResult, new TypeReference<ApiResponse<GameConfig>>() {
						});
						// Only status success counts; any other status reports 203 with the server
						// message and leaves initialized false.
						if (null != resp.status && resp.status.equals("success")) {
							AnalyticsReporter.getInstance().reportInitSuccess(context);
							initialized = true;
							GameConfig config = resp.data;
							PrefsUtil.getInstance(context).put("init", config);
							if (!RemoteRequestUrl.IsDebug && !RemoteRequestUrl.IsChessClass) {
								// The returned servers become the candidate list for the next
								// start, except in debug or chess-class builds.
								PrefsUtil.getInstance(context).put("HOST_CACHE", config.servers);
							}
							RemoteRequestUrl.FB_Page = config.facebook_page;
							RemoteRequestUrl.Customer = config.customer;
							RemoteRequestUrl.User_Center = config.user_center;
							if (config.gamehub_url != null && !config.gamehub_url.isEmpty()) {
								RemoteRequestUrl.gameHubUrl = config.gamehub_url;
							}
							// config.notice must be present; a missing one throws into the catch
							// and reports 202 with initialized already true.
							app.model.GlobalConfig.content = config.notice.content;
							app.model.GlobalConfig.href = config.notice.href;
							app.model.GlobalConfig.force = config.notice.force;
							// Absent flags default to "0", and an absent theme to an empty string.
							app.model.GlobalConfig.csCtrl = (config.cs_ctrl == null) ? "0" : config.cs_ctrl;
							app.model.GlobalConfig.gamehubShow = (config.gamehub_show == null) ? "0" : config.gamehub_show;
							app.model.GlobalConfig.assessCtrl = (config.assess_ctrl == null) ? "0" : config.assess_ctrl;
							app.model.GlobalConfig.theme = (config.theme == null) ? "" : config.theme;
							app.model.GlobalConfig.withMessenger = (config.with_messenger == null) ? "0" : config.with_messenger;
							app.model.GlobalConfig.extraValue = config.dr_limit;
							LogUtil.log("INIT:", app.model.GlobalConfig.describe());

							// Reads the config back to confirm it was saved; a null read reports
							// 204 instead of success.
							GameConfig cache = (GameConfig) PrefsUtil.getInstance(context).get("init");
							if (null != cache) {
								// Play Games is set up only when the cached login portal contains
								// playgame.
								if (cache.login_portal.contains("playgame")) {
									PlayGamesSdk.initialize(context.getApplicationContext());
									fetchPlayerName(context);
								}
								MF.mfContext.listener.onSuccess(IMFListener.INIT, "success");
							} else {
								MF.mfContext.listener.onFailed(IMFListener.INIT, 204, "Save Cache Failed");
							}
						} else {
							MF.mfContext.listener.onFailed(IMFListener.INIT, 203, "" + resp.message);
						}
						// Cancels the other requests of every round once an answer is parsed, whatever
						// its status, but not when parsing throws.
						cancelRounds();
					} catch (Exception e) {
						LogUtil.log("AutoSelectException", e.getMessage());
						MF.mfContext.listener.onFailed(IMFListener.INIT, 202, "fail config!");
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
					// Dismisses only when RequestManager's shared queue is idle, which does not
					// cover these init rounds.
					if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
						MF.mProgressDialog.dismiss();
					}
					failCount++;
					// Retry the whole host list until more than five failures or a host has answered
					if (failCount > 5 && !initialized) {
						cancelRounds();
						MF.mfContext.listener.onFailed(IMFListener.INIT, what, "network exception!");
					} else if (!initialized) {
						startInit(context, false);
					}
					// Reported for every failed request, including the final one and any that fail
					// after a success.
					AnalyticsReporter.getInstance().reportInitFail(context);
				}

				@Override
				public void onFinish(int what) {
					if (null != MF.mProgressDialog && RequestManager.getInstance().isIdle()) {
						MF.mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Cancels every queued and running request of all rounds and forgets them, so later rounds
	 * start from an empty list.
	 */
	private static void cancelRounds() {
		for (RequestQueue round : rounds) {
			round.cancelAll();
		}
		rounds.clear();
	}
}
