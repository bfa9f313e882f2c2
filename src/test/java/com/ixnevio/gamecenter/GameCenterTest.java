/*
 * Robolectric tests that drive GameCenterActivity against a local PlatformServer stub and check
 * each job by the messages recorded in UnityPlayer.messages. setUp clears static singletons and
 * points both the host meta-data and the cached host list at the stub. start() then builds the
 * activity in debug or release mode and waits for AUTH_SUCCESS. Each call is wrapped in say(),
 * which first clears the recorded messages. await() runs the main looper until the expected key
 * arrives, so replies posted from other threads are seen, and started() polls for an activity
 * launch of a given class in the same way.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.view.MFActivity;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.Message;
import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.obb.GoogleDownOBB;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.GlobalConfig;
import stubs.GameCenterRoutes;
import stubs.PlatformServer;
import util.PrefsUtil;

/**
 * Each job of the game center as Unity calls it (GameCenterActivity's public methods) or as the
 * test screen's buttons do, checked through what Unity hears.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    private PlatformServer server;
    private Bundle settings;
    private GameCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        // The stub is stopped in tearDown, so every test gets its own. Its baseUrl feeds the host
        // settings below and the URLs the tests expect.
        server = PlatformServer.start(0);
        // These static singletons would otherwise carry state from an earlier test into this one.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "db", null);
        ReflectionHelpers.setStaticField(GoogleDownOBB.class, "googleDownOBB", null);
        ReflectionHelpers.setStaticField(AssetPackManagerFactory.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        // The cleared host, empty uuid, cleared messages and files, and range handling switched
        // back on give each test the same starting point.
        RemoteRequestUrl.setHOST(null);
        GlobalConfig.uuid = "";
        UnityPlayer.messages.clear();
        GameCenterRoutes.FILES.clear();
        GameCenterRoutes.ignoreRange = false;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The cached host list holds only the stub, so a host taken from preferences also reaches
        // it.
        PrefsUtil.getInstance(app).put("HOST_CACHE", new ArrayList<>(Collections.singletonList(server.baseUrl())));
        // This is the package's own meta-data bundle, changed in place. start() writes
        // ixnevio.debug into the same bundle just before building the activity.
        settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        settings.putString("ixnevio.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(boolean debug) throws Exception {
        // The flag is stored as the string "true" or "false".
        settings.putString("ixnevio.debug", String.valueOf(debug));
        activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // Startup counts as done only once AUTH_SUCCESS is heard. Clearing afterwards keeps
        // startup traffic out of the test's own awaits.
        await(Message.AUTH_SUCCESS);
        UnityPlayer.messages.clear();
    }

    /** Runs the main looper until Unity has heard key; its first payload. */
    private static String await(String key) throws Exception {
        // Polls for at most 15 seconds and fails with the key's name on timeout. Each round runs
        // queued main-looper tasks, then sleeps 20 ms so work on other threads can post its reply.
        long end = System.currentTimeMillis() + 15000;
        while (heard(key).isEmpty()) {
            assertTrue("Unity never heard " + key, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns only the first payload; later payloads for the same key stay in messages for
        // heard().
        return heard(key).get(0);
    }

    private static List<String> heard(String key) {
        List<String> payloads = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Each entry is read as {object, key, payload}, and every recorded message must target
            // the Unity object.
            assertEquals(BaseMainActivity.UNITY_OBJECT, message[0]);
            if (message[1].equals(key)) {
                payloads.add(message[2]);
            }
        }
        return payloads;
    }

    private static void say(Runnable call) throws Exception {
        // Clearing before the call means await and heard see only what this call produced, not
        // replies from earlier steps.
        UnityPlayer.messages.clear();
        call.run();
    }

    private Intent started(Class<?> cls) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent intent;
        // getNextStartedActivity consumes each intent, so launches of other classes met while
        // searching are dropped. The loop also runs the looper in case the launch is posted.
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            assertTrue("not started: " + cls.getSimpleName(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return intent;
    }

    private void click(String id) {
        // Ids are resolved by resource name through ResourceUtils. If the named view is not in the
        // shown layout, findViewById gives null and performClick throws NullPointerException.
        activity.findViewById(ResourceUtils.getId(activity, id)).performClick();
    }

    private void visitorLogin() throws Exception {
        // Success is proven by a signature field in the LOGIN_SUCCESS payload, not merely by the
        // message arriving.
        say(() -> activity.login("1"));
        assertTrue(new JSONObject(await(Message.LOGIN_SUCCESS)).has("signature"));
    }

    @Test
    public void startInitsTheSdkAndShowsTheTestScreenOnlyInDebugMode() throws Exception {
        // In debug mode the SDK gets app id 1100 and the test screen is shown, detected by its
        // udppush button.
        start(true);
        assertEquals("1100", com.dropbox.mfsdk.base.MF.mfContext.appId);
        assertNotNull(activity.findViewById(ResourceUtils.getId(activity, "udppush")));

        // Building again in release mode replaces activity, and the test screen must then be
        // absent.
        start(false);
        assertNull(activity.findViewById(ResourceUtils.getId(activity, "udppush")));
        // updateInfo is called from a separate thread. After join nothing is heard yet, because
        // the GET_APP_INFO reply only arrives once await runs the main looper.
        Thread unity = new Thread(() -> activity.updateInfo());
        unity.start();
        unity.join();
        assertTrue(heard(Message.GET_APP_INFO).isEmpty());
        JSONObject info = new JSONObject(await(Message.GET_APP_INFO));
        assertEquals("google", info.getString("channel"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));
    }

    @Test
    public void accountLoginStatusSwitchCancelAndFailureReachUnity() throws Exception {
        start(true);
        visitorLogin();
        // loginServer("7") stores 7 as the user id for the current uuid, which the database lookup
        // confirms.
        say(() -> activity.loginServer("7"));
        await(Message.LOGIN_SUCCESS);
        assertEquals("7", DatabaseManager.getIntence(activity).SelectUserId(GlobalConfig.uuid));
        say(() -> activity.isLogin());
        assertEquals("true", await(Message.AUTH_STATUS));

        // Logging out sends AUTH_LOGOUT and AUTH_CHANGE and opens an MFActivity page, after which
        // isLogin answers "false".
        say(() -> activity.loginout());
        await(Message.AUTH_LOGOUT);
        await(Message.AUTH_CHANGE);
        Intent page = started(MFActivity.class);
        say(() -> activity.isLogin());
        assertEquals("false", await(Message.AUTH_STATUS));
        // Backing out of that page reports LOGIN_CANCLE with code 201.
        Robolectric.buildActivity(MFActivity.class, page).setup().get().onBackPressed();
        assertEquals(201, new JSONObject(await(Message.LOGIN_CANCLE)).getInt("code"));
        // loginEx("13", 0) leads to another MFActivity launch.
        activity.loginEx("13", 0);
        started(MFActivity.class);

        // With the stub stopped the login request cannot reach it, and LOGIN_FAILED is sent.
        server.stop();
        say(() -> activity.login("1"));
        await(Message.LOGIN_FAILED);
    }

    @Test
    public void serverListComesFromTheServerOrFails() throws Exception {
        start(true);
        say(() -> activity.getServerList());
        assertEquals(3, new JSONObject(await(Message.GET_SERVER_LIST_SUCCESS)).getJSONArray("servers").length());
        server.stop();
        say(() -> activity.getServerList());
        await(Message.GET_SERVER_LIST_FAILED);
    }

    @Test
    public void dynamicUpdateDownloadsRecordsAndClears() throws Exception {
        start(true);
        say(() -> activity.getDynamicUpdate("GameRes"));
        // The total is the byte count of the files to fetch. Progress payloads are running totals,
        // so the last one must equal it.
        long total = Long.parseLong(await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE));
        say(() -> activity.downDynamicUpdate());
        // The success payload is the path of the directory the files were saved in.
        File dir = new File(await(Message.GET_DYNAMIC_UPDATE_SUCCESS));
        List<String> progress = heard(Message.GET_DYNAMIC_UPDATE_PER);
        assertEquals(String.valueOf(total), progress.get(progress.size() - 1));
        DatabaseManager db = DatabaseManager.getIntence(activity);
        // There is one database row per downloaded file, each holding the MD5 of the bytes served.
        assertEquals(3, db.SelectAll().length());
        for (String file : GameCenterRoutes.FILES.keySet()) {
            assertArrayEquals(GameCenterRoutes.FILES.get(file), Files.readAllBytes(new File(dir, file).toPath()));
            assertEquals(GameCenterRoutes.md5(GameCenterRoutes.FILES.get(file)), db.SelectHash(file));
        }
        // Asking again with nothing changed on the stub gives a total of "0", since every hash
        // already matches the database.
        say(() -> activity.getDynamicUpdate("GameRes"));
        assertEquals("0", await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE));

        // The zip route reports Pack.zip's own length as its size.
        say(() -> activity.getDynamicUpdateZip("Pack"));
        String zipSize = await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP);
        assertEquals(String.valueOf(GameCenterRoutes.FILES.get("Pack.zip").length), zipSize);
        say(() -> activity.downDynamicUpdateZip());
        await(Message.GET_DYNAMIC_UPDATE_SUCCESS_ZIP);
        // The zip is unpacked into the same directory. The earlier GameRes file is untouched,
        // Pack/lang/zh.txt appears under Pack, the .tmp download file is gone and the zip's MD5 is
        // recorded.
        assertArrayEquals(GameCenterRoutes.FILES.get("GameRes/config.txt"), Files.readAllBytes(new File(dir, "GameRes/config.txt").toPath()));
        assertTrue(new File(dir, "Pack/lang/zh.txt").isFile());
        assertFalse(new File(dir, "Pack.zip.tmp").exists());
        assertEquals(GameCenterRoutes.md5(GameCenterRoutes.FILES.get("Pack.zip")), db.SelectHash("Pack.zip"));

        // Clearing removes the directory and every row. Without a new getDynamicUpdate there is no
        // list, so the download fails with "no update list".
        activity.clearUpdateCache();
        assertFalse(dir.exists());
        assertEquals(0, db.SelectAll().length());
        say(() -> activity.downDynamicUpdate());
        assertEquals("no update list", await(Message.GET_DYNAMIC_UPDATE_FAILED));
    }

    @Test
    public void updateDownloadsOnlyChangedFilesAndRejectsWrongHash() throws Exception {
        start(true);
        say(() -> activity.getDynamicUpdate("GameRes"));
        await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE);
        say(() -> activity.downDynamicUpdate());
        await(Message.GET_DYNAMIC_UPDATE_SUCCESS);
        DatabaseManager db = DatabaseManager.getIntence(activity);
        String items = db.SelectHash("GameRes/data/items.json");

        // Example: the new config.txt is "version 2\n", which is 10 bytes, so the total is "10"
        // and the only progress payload is "10". The unchanged files are not fetched.
        byte[] second = "version 2\n".getBytes();
        GameCenterRoutes.FILES.put("GameRes/config.txt", second);
        say(() -> activity.getDynamicUpdate("GameRes"));
        assertEquals(String.valueOf(second.length), await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE));
        say(() -> activity.downDynamicUpdate());
        File dir = new File(await(Message.GET_DYNAMIC_UPDATE_SUCCESS));
        assertEquals(Collections.singletonList(String.valueOf(second.length)), heard(Message.GET_DYNAMIC_UPDATE_PER));
        assertEquals(GameCenterRoutes.md5(second), db.SelectHash("GameRes/config.txt"));
        // items.json keeps its hash and the row count stays 3, so the changed file's row is
        // updated rather than added.
        assertEquals(items, db.SelectHash("GameRes/data/items.json"));
        assertEquals(3, db.SelectAll().length());

        // The list is built for "version 3", but the served bytes are swapped afterwards. The
        // downloaded file's MD5 then no longer matches, and the update fails naming that file.
        GameCenterRoutes.FILES.put("GameRes/config.txt", "version 3\n".getBytes());
        say(() -> activity.getDynamicUpdate("GameRes"));
        await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE);
        GameCenterRoutes.FILES.put("GameRes/config.txt", "tampered\n".getBytes());
        say(() -> activity.downDynamicUpdate());
        assertEquals("hash mismatch: GameRes/config.txt", await(Message.GET_DYNAMIC_UPDATE_FAILED));
        // After that failure, both the database hash and the file on disk stay at version 2.
        assertEquals(GameCenterRoutes.md5(second), db.SelectHash("GameRes/config.txt"));
        assertArrayEquals(second, Files.readAllBytes(new File(dir, "GameRes/config.txt").toPath()));
    }

    @Test
    public void goodsListsAndUnpaidPurchasesReachUnity() throws Exception {
        start(true);
        visitorLogin();
        say(() -> activity.getGoodsList());
        // The plain and pro lists map product id to price.
        assertEquals("$0.99", new JSONObject(await(Message.PAY_GOODS_LIST)).getString("gem_60"));
        say(() -> activity.getGoodsList_pro());
        assertEquals("$4.99", new JSONObject(await(Message.PAY_GOODS_LIST_PRO)).getString("gem_300"));
        say(() -> activity.getGoodsList_channel());
        // The _channel variants put the goods under "goods" with the channel name beside them, and
        // report under the same keys as the plain calls.
        JSONObject channel = new JSONObject(await(Message.PAY_GOODS_LIST));
        assertEquals("google", channel.getString("channel"));
        assertEquals("$14.99", channel.getJSONObject("goods").getString("gem_980"));
        say(() -> activity.getGoodsList_pro_channel());
        assertEquals("google", new JSONObject(await(Message.PAY_GOODS_LIST_PRO)).getString("channel"));

        // buy_pro records an order on the stub with product gem_300 and extInfo role-9, which the
        // loop below looks for. Setting up the launched GPBridgeActivity here ends in PAY_FAILED
        // with code 1.
        say(() -> activity.buy_pro("gem_300", "role-9"));
        Robolectric.buildActivity(GPBridgeActivity.class, started(GPBridgeActivity.class)).setup();
        assertEquals(1, new JSONObject(await(Message.PAY_FAILED)).getInt("code"));
        boolean ordered = false;
        for (PlatformServer.Order order : server.orders.values()) {
            ordered |= order.productId.equals("gem_300") && order.extInfo.equals("role-9");
        }
        assertTrue(ordered);
        say(() -> activity.buy("gem_60"));
        Robolectric.buildActivity(GPBridgeActivity.class, started(GPBridgeActivity.class)).setup();
        await(Message.PAY_FAILED);
    }

    @Test
    public void roleInfoReachesTheSdkAndStepsThePlatform() throws Exception {
        start(true);
        // enterGame takes serverId before serverName, so s1 becomes GlobalConfig.serverId.
        activity.enterGame("r1", "Hero", "10", "2", "guild", "s1", "Server One");
        assertEquals("s1", GlobalConfig.serverId);
        assertEquals("Hero", GlobalConfig.role);
        activity.createRole("r1", "Mage", "1", "0", "guild", "s5", "Server Five");
        assertEquals("Mage", GlobalConfig.role);
        // gameRoleInfo takes them the other way round: passing "Server Two" then "s2" gives
        // serverId s2 and serverName Server Two.
        activity.gameRoleInfo("r1", "Hero", "11", "2", "guild", "Server Two", "s2");
        assertEquals("s2", GlobalConfig.serverId);
        assertEquals("Server Two", GlobalConfig.serverName);
        // payGameRoleInfo takes serverId first and updates it as well.
        activity.payGameRoleInfo("s3", "Server Three", "Hero");
        assertEquals("s3", GlobalConfig.serverId);
        activity.levelUp("12");

        // The step is sent to the stub, which records it in STEPS. The newest entry holds the info
        // text and the SDK app id 1100.
        say(() -> activity.gameStepInfo("3", "tutorial"));
        await(Message.DATA_SUCCESS);
        JSONObject step = new JSONObject(GameCenterRoutes.STEPS.get(GameCenterRoutes.STEPS.size() - 1).toJSONString());
        assertEquals("tutorial", step.getString("info"));
        assertEquals("1100", step.getString("app_id"));
        // The flag variant adds a flag field, here "1".
        say(() -> activity.gameStepInfoFlag("4", "battle", "1"));
        await(Message.DATA_SUCCESS);
        assertEquals("1", GameCenterRoutes.STEPS.get(GameCenterRoutes.STEPS.size() - 1).getString("flag"));
    }

    @Test
    public void pagesOpenOrSayUnopened() throws Exception {
        start(true);
        // enterSocial answers UNOPENED with code 301 instead of opening a page.
        say(() -> activity.enterSocial());
        assertEquals(301, new JSONObject(await(Message.UNOPENED)).getInt("code"));
        // Feedback sends FEEDBACK, then opens a page whose R extra starts with the stub's
        // /page/customer URL.
        say(() -> activity.feedback("shot.png", "png"));
        await(Message.FEEDBACK);
        assertTrue(started(MFActivity.class).getStringExtra("R").startsWith(server.baseUrl() + "/page/customer"));
        // openUrl passes the URL through unchanged as the R extra.
        activity.openUrl(server.baseUrl() + "/page/news");
        assertEquals(server.baseUrl() + "/page/news", started(MFActivity.class).getStringExtra("R"));
        say(() -> activity.getMaintainNotice());
        // The stub's notice has state "0". The test screen's maintainNotice button opens a page
        // whose R extra contains #/video.
        assertEquals("0", new JSONObject(await(Message.GET_MAINTAINNOTICE)).getString("state"));
        click("maintainNotice");
        assertTrue(started(MFActivity.class).getStringExtra("R").contains("#/video"));
    }

    @Test
    public void shareGoesThroughTheSdk() throws Exception {
        start(true);
        // Platform 1 starts a share intent for result with the text in its URL, and RESULT_OK from
        // it is reported as SHARE_SUCCESS. An unknown platform, 9, gives SHARE_FAILED.
        say(() -> activity.sharePlatform(1, "hello", ""));
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://line.me/R/share?text=hello", line.getDataString());
        shadowOf(activity).receiveResult(line, Activity.RESULT_OK, null);
        await(Message.SHARE_SUCCESS);
        say(() -> activity.sharePlatform(9, "hello", ""));
        await(Message.SHARE_FAILED);
    }

    @Test
    public void deviceInfoReachesUnity() throws Exception {
        start(true);
        // The battery capacity set on the shadow, 57, comes back as the string "57".
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        say(() -> activity.getBattery());
        assertEquals("57", await(Message.CURR_BATTERY));
        // The shadow's availMem, 1024, is reported under "avail".
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096;
        memory.availMem = 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        say(() -> activity.getMemory());
        assertEquals(1024, new JSONObject(await(Message.GET_MEMORY)).getLong("avail"));
        // setClipboard writes plain text that is read back as the first clip item.
        activity.setClipboard("code-123");
        assertEquals("code-123", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        say(() -> activity.getPlatform());
        assertEquals("google", await(Message.GET_PLATFORM_SUCCESS));
        // The platform user id is GlobalConfig.uuid as it stands when the call is made.
        GlobalConfig.uuid = "u-42";
        say(() -> activity.getPlatformUserId());
        assertEquals("u-42", await(Message.GET_PLATFORM_USERID_SUCCESS));
        // openNotchScreen lets the window extend into the short-edge cutout, and getNotchScreen
        // reports a top of 0 here.
        activity.openNotchScreen();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        say(() -> activity.getNotchScreen());
        assertEquals(0, new JSONObject(await(Message.GET_NOTCH_SCREEN)).getInt("top"));
    }

    @Test
    public void exitAsksFirstAndRestartRelaunches() throws Exception {
        start(true);
        // exit() shows a dialog in which cancel keeps the activity running. The yes button in the
        // dialog from showExit finishes it.
        activity.exit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getId(activity, "ixnevio_dialog_cancel_button")).performClick();
        assertFalse(activity.isFinishing());
        activity.showExit();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(activity, "ixnevio_dialog_yes_button")).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the previous one is finishing.
        start(true);
        // restartApplication relaunches GameCenterActivity with FLAG_ACTIVITY_CLEAR_TASK, which
        // clears the old task's activities, and finishes this one.
        activity.restartApplication();
        Intent again = started(GameCenterActivity.class);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    private File obbDir() {
        // The OBB directory is Android/obb/<package> on external storage.
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
    }

    private String obbName() throws Exception {
        // Example: versionCode 3 in package a.b gives main.3.a.b.obb.
        return "main." + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "." + activity.getPackageName() + ".obb";
    }

    @Test
    public void googleObbIsDownloadedAndFound() throws Exception {
        start(true);
        // There is no OBB at first. After the download, the first total-size payload is the stub's
        // OBB_SIZE, the file equals the served bytes and no .temp file remains.
        say(() -> activity.haveGoogleOBB());
        assertEquals("false", await(Message.HAVE_GOOGLE_OBB));
        say(() -> activity.downGoogleOBB());
        await(Message.DOWN_OBB_SUCCESS);
        assertEquals(String.valueOf(GameCenterRoutes.OBB_SIZE), heard(Message.DOWN_OBB_TOTAL_SIZE).get(0));
        assertArrayEquals(GameCenterRoutes.obbBytes(obbName()), Files.readAllBytes(new File(obbDir(), obbName()).toPath()));
        assertFalse(new File(obbDir(), obbName() + ".temp").exists());
        say(() -> activity.haveGoogleOBB());
        assertEquals("true", await(Message.HAVE_GOOGLE_OBB));

        // no folder can be made for the file: the download fails
        File obb = obbDir().getParentFile();
        // The folder is emptied first because File.delete removes only empty directories. obb is
        // the Android/obb parent, which is then turned into a plain file.
        for (File f : obbDir().listFiles()) {
            assertTrue(f.delete());
        }
        assertTrue(obbDir().delete() && obb.delete() && obb.createNewFile());
        say(() -> activity.downGoogleOBB());
        assertTrue(await(Message.DOWN_OBB_FAILED).startsWith("getParentFile not found"));
    }

    @Test
    public void obbDownloadResumesWithRangeFromTheSavedCount() throws Exception {
        start(true);
        // all is the full server copy. Its first 10000 bytes are overwritten below with the saved
        // zeros to form the expected file.
        byte[] all = GameCenterRoutes.obbBytes(obbName());
        // the bytes saved before (zeros, unlike the server's) stay: only the rest is fetched
        byte[] saved = new byte[10000];
        obbDir().mkdirs();
        // The .temp file is the partial download that the downloader continues.
        try (FileOutputStream out = new FileOutputStream(new File(obbDir(), obbName() + ".temp"))) {
            out.write(saved);
        }
        // the count is kept per file, so another file's download starts from 0
        GoogleDownOBB.writeSaveVer(progress(), "10000");
        // Each DOWN_OBB_PER payload is the count written so far, including the saved 10000, so
        // every payload exceeds 10000.
        say(() -> activity.downGoogleOBB());
        await(Message.DOWN_OBB_SUCCESS);
        for (String done : heard(Message.DOWN_OBB_PER)) {
            assertTrue(Long.parseLong(done) > 10000);
        }
        System.arraycopy(saved, 0, all, 0, saved.length);
        assertArrayEquals(all, Files.readAllBytes(new File(obbDir(), obbName()).toPath()));
        // Once the download is done, the saved count for this file is reset to "0".
        assertEquals("0", GoogleDownOBB.readSaveVer(progress()));
    }

    /**
     * The resume count is kept beside the OBB in <obb name>.randomAccessFile.txt, read and written
     * through GoogleDownOBB.
     */
    private String progress() throws Exception {
        return new File(obbDir(), obbName() + ".randomAccessFile.txt").getPath();
    }

    @Test
    public void obbDownloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        start(true);
        obbDir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(obbDir(), obbName() + ".temp"))) {
            out.write(new byte[10000]);
        }
        GoogleDownOBB.writeSaveVer(progress(), "10000");
        // The stub now answers the range request with the whole file. The result must equal the
        // server's bytes exactly, so the 10000 saved zeros are dropped rather than kept.
        GameCenterRoutes.ignoreRange = true;
        say(() -> activity.downGoogleOBB());
        await(Message.DOWN_OBB_SUCCESS);
        assertArrayEquals(GameCenterRoutes.obbBytes(obbName()), Files.readAllBytes(new File(obbDir(), obbName()).toPath()));
    }

    @Test
    public void assetPackIsFetchedFromTheTestScreenAndFound() throws Exception {
        start(true);
        say(() -> activity.havePAD());
        assertEquals("false", await(Message.HAVE_PAD));
        // The test screen's dynamicupdatezip button is pressed, then udppush. The DOWN_PAD
        // payloads are JSON with a status, and the last one must be COMPLETED.
        click("dynamicupdatezip");
        say(() -> click("udppush"));
        await(Message.DOWN_PAD);
        List<String> states = heard(Message.DOWN_PAD);
        assertEquals(AssetPackStatus.COMPLETED, new JSONObject(states.get(states.size() - 1)).getInt("status"));
        say(() -> activity.havePAD());
        assertEquals("true", await(Message.HAVE_PAD));
        say(() -> activity.PADPath());
        assertTrue(await(Message.PAD_PATH).endsWith("fast_follow_dynamicfeature/assets"));
    }

    @Test
    public void videoRecordingFailsPlainlyAndPlayingOpensTheVideo() throws Exception {
        start(true);
        // Starting a recording launches an activity for result; a cancelled answer fails with
        // VEDIO_FAILED.
        activity.startRecordVedio(activity.getCacheDir().getPath(), "clip.mp4", "1000000");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        say(() -> shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null));
        await(Message.VEDIO_FAILED);
        // granted: the capture waits for the mediaProjection foreground service, then fails here (no capture on this host)
        activity.startRecordVedio(activity.getCacheDir().getPath(), "clip.mp4", "1000000");
        // The same capture intent is answered with RESULT_OK. Nothing fails yet, and RecordService
        // is started instead.
        say(() -> shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent()));
        assertTrue(heard(Message.VEDIO_FAILED).isEmpty());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        // Running the service's start command puts it in the foreground as a media-projection
        // service. The failure then arrives and the service is stopped.
        RecordService record = Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1).get();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, record.getForegroundServiceType());
        await(Message.VEDIO_FAILED);
        assertEquals(service.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        // After that failure nothing is recording, so stopping reports "not recording".
        say(() -> activity.stopRecordVedio());
        assertEquals("not recording", await(Message.VEDIO_FAILED));
        say(() -> activity.playVedio("http://127.0.0.1/v.mp4"));
        assertEquals("http://127.0.0.1/v.mp4", await(Message.START_PLAYVEDIO));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void udpPushStartsTheOnlineService() throws Exception {
        start(true);
        // The port and user name become service extras next to CMD START, and the port stays the
        // string "18090".
        activity.udpPush("127.0.0.1", "18090", "u1");
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OnlineService.class.getName(), service.getComponent().getClassName());
        assertEquals("18090", service.getStringExtra("serverPort"));
        assertEquals("u1", service.getStringExtra("userName"));
        assertEquals("START", service.getStringExtra("CMD"));
    }

    @Test
    public void testScreenButtonsDoWhatTheyName() throws Exception {
        start(true);
        // entergame shows two toasts. The other buttons are checked by the Unity messages or page
        // launches their calls produce.
        click("entergame");
        assertEquals(2, ShadowToast.shownToastCount());
        say(() -> click("server"));
        await(Message.GET_SERVER_LIST_SUCCESS);
        say(() -> click("dynamicupdate"));
        await(Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE);
        say(() -> click("updatedown"));
        await(Message.GET_DYNAMIC_UPDATE_SUCCESS);
        click("login");
        started(MFActivity.class);
        click("quickLogin");
        started(MFActivity.class);
        say(() -> click("accountcenter"));
        await(Message.AUTH_CHANGE);
        // No login was completed in this test, so payment only shows a toast asking the user to
        // log in.
        click("payment");
        assertEquals("Please login first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postedCallsKeepTheirOwnArgument() throws Exception {
        // Release mode, so the test screen is absent here.
        start(false);
        visitorLogin();
        UnityPlayer.messages.clear();
        // Both calls run off the main thread, one after the other. The stored user id must be 5
        // once the looper runs, so the work loginServer posts keeps its own "5" and is not handed
        // the later call's "9".
        Thread unity = new Thread(() -> {
            activity.loginServer("5");
            activity.loginEx("9", 0);
        });
        unity.start();
        unity.join();
        await(Message.LOGIN_SUCCESS);
        assertEquals("5", DatabaseManager.getIntence(activity).SelectUserId(GlobalConfig.uuid));
    }
}
