/*
 * Bridges a Unity game to the SDK, the game-center server and device features. Its public methods
 * are the game's entry points, and every outcome goes back through send() as a Message key with a
 * text or JSON payload. onCreate initialises MFSdk with the app id and key from manifest
 * meta-data, and lifecycle calls are forwarded to the SDK. Some flows span several calls and share
 * fields: a login records loginServerId, dynamicUpdate fills the list that updateFiles downloads,
 * the goods list fills the prices used when buying, and screen recording runs from ykStartVedio
 * through onActivityResult to RecordService.
 */
package com.ixnevio.gamecenter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.gamecenter.DB.DatabaseHelper;
import com.ixnevio.gamecenter.DB.DatabaseManager;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.net.Message;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.PermissionUtl;
import com.ixnevio.gamecenter.utl.ScreenUtil;
import com.ixnevio.gamecenter.utl.SimulatorUtils;
import com.ixnevio.obb.GoogleDownOBB;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.api.GlobalConfig;
import util.PrefsUtil;

/**
 * The activity a Unity game runs in. Unity hears of every result through
 * UnityPlayer.UnitySendMessage(UNITY_OBJECT, key, payload): the key is a value of
 * {@link Message}, the payload plain text or JSON.
 * Settings (manifest meta-data): ixnevio.app_id, ixnevio.app_key (MFInit), ixnevio.host (the
 * game-center server, e.g. http://127.0.0.1:18080), ixnevio.debug (true shows the test screen).
 */
public class BaseMainActivity extends UnityPlayerActivity {

    /**
     * UnitySendMessage delivers to a game object of this name, so the Unity scene needs an object
     * called GameCenter.
     */
    public static final String UNITY_OBJECT = "GameCenter";

    private static final String TAG = "BaseMainActivity";
    /** 与 GameCenterActivity 的 havePAD / PADPath 相同的资源包 */
    private static final String PAD_NAME = "fast_follow_dynamicfeature";
    /**
     * Lets onActivityResult tell the screen-capture consent apart from results meant for the SDK.
     */
    private static final int RECORD_REQUEST_CODE = 87151;

    protected Context ctx;
    protected BaseMainActivity baseMainActivity;
    protected String helpStr1;

    /** 登录成功后记下的服务器 (accountLoginServer) */
    private String loginServerId;
    /** 检查更新得到的待下载文件 */
    private List<JSONObject> updateList;
    /**
     * Kept apart from updateList so a plain check and a zip check do not overwrite each other's
     * pending files.
     */
    private List<JSONObject> updateZipList;
    /**
     * Filled by goodsList and read by buyCommodityById_pro; entries are added or replaced, never
     * removed.
     */
    private final Map<String, String> goodsPrices = new HashMap<>();

    /**
     * Target path and size limit of the recording, set by ykStartVedio and read later by record.
     */
    private String recordFile;
    private String recordSize;
    /**
     * Non-null while a recording runs; releaseRecord releases all three and sets them back to
     * null.
     */
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        baseMainActivity = this;
        // The id and key come from manifest meta-data, so a missing entry is passed as an empty
        // string.
        MFSdk.getInstance().MFInit(this, setting("ixnevio.app_id"), setting("ixnevio.app_key"), sdkListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is kept in step with this activity's resume, pause and destroy.
        MFSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MFSdk.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        MFSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen-capture consent goes to startRecord with its result code and intent.
        if (requestCode == RECORD_REQUEST_CODE) {
            startRecord(resultCode, data);
        } else {
            // Every other request code goes to the SDK's share handling.
            MFSdk.getInstance().shareResults(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the OBB storage request is handled here; its outcome lands in obbPermission.
        if (requestCode == GoogleDownOBB.REQUEST_ALL_PERMISSION_CODE) {
            PermissionUtl.onRequestPermissionsResult(this, requestCode, permissions, grantResults, obbPermission);
        } else {
            // All other permission results go to the SDK.
            MF.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    public boolean isDebugMode() {
        // Only the text "true", in any letter case, gives true; a missing setting reads as an
        // empty string and so as false.
        return Boolean.parseBoolean(setting("ixnevio.debug"));
    }

    /**
     * SDK 回调转成 Unity 消息
     */
    private final IMFListener sdkListener = new IMFListener() {
        @Override
        public void onSuccess(int msgType, String msg) {
            // INIT success becomes AUTH_SUCCESS, carrying the SDK's message unchanged.
            if (msgType == IMFListener.INIT) {
                send(Message.AUTH_SUCCESS, msg);
            } else if (msgType == IMFListener.LOGIN) {
                // A server id left by accountLoginServer is saved under the user id now in
                // GlobalConfig.uuid and then cleared, so it is saved at most once.
                if (loginServerId != null) {
                    saveServerId(GlobalConfig.uuid, loginServerId);
                    loginServerId = null;
                }
                send(Message.LOGIN_SUCCESS, msg);
            } else if (msgType == IMFListener.PAY) {
                send(Message.PAY_SUCCESS, msg);
            } else if (msgType == IMFListener.LOGOUT) {
                send(Message.AUTH_LOGOUT, msg);
            }
        }

        @Override
        public void onFailed(int msgType, int code, String msg) {
            // Failures carry a {code,msg} JSON payload; message types other than INIT, LOGIN and
            // PAY send nothing to Unity.
            String error = error(code, msg);
            if (msgType == IMFListener.INIT) {
                send(Message.AUTH_FAILED, error);
            } else if (msgType == IMFListener.LOGIN) {
                // Code 201 (LOGIN_USER_CANCEL) becomes LOGIN_CANCLE; every other login failure
                // becomes LOGIN_FAILED.
                send(code == IMFListener.LOGIN_USER_CANCEL ? Message.LOGIN_CANCLE : Message.LOGIN_FAILED, error);
            } else if (msgType == IMFListener.PAY) {
                send(Message.PAY_FAILED, error);
            }
        }

        @Override
        public void onQuit(int msgType, String msg) {
            // Every quit, whatever its type, reaches Unity as AUTH_LOGOUT.
            send(Message.AUTH_LOGOUT, msg);
        }

        @Override
        public void onPurchasesUpdate(Purchase purchase) {
            // 交给 SDK 向服务器验证并消耗
            MFSdk.getInstance().initiateExtInfo(BaseMainActivity.this, purchase);
        }
    };

    //---------------- 登录 ----------------

    public void accountLogin(String helpStr1) {
        MFSdk.getInstance().Login(this);
    }

    public void quickLogin(String helpStr1) {
        MF.Login3(this);
    }

    /**
     * Logs in; once the login succeeds, serverId is recorded as this user's server.
     */
    public void accountLoginServer(String serverId) {
        // If this login fails, the id stays set, so the next successful login of any kind records
        // it.
        loginServerId = serverId;
        MFSdk.getInstance().Login(this);
    }

    public void loginChange() {
        // The order is logout, then AUTH_CHANGE with an empty payload, then a fresh login.
        MFSdk.getInstance().Logout(this);
        send(Message.AUTH_CHANGE, "");
        MFSdk.getInstance().Login(this);
    }

    public void checkLoginStatus() {
        // Logged in means a token is stored in preferences and GlobalConfig.uuid is not empty;
        // Unity gets "true" or "false".
        boolean login = PrefsUtil.getInstance(this).getString("token") != null && !GlobalConfig.uuid.isEmpty();
        send(Message.AUTH_STATUS, String.valueOf(login));
    }

    private void saveServerId(String userId, String serverId) {
        DatabaseManager db = DatabaseManager.getIntence(this);
        // One row per user: an unknown user is inserted, while a known one has its server id
        // updated.
        if (db.SelectUserId(userId) == null) {
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.SERVER_MAIN_KEY, userId);
            values.put(DatabaseHelper.SERVER_VALUE, serverId);
            db.insertServerId(values);
        } else {
            db.updateServerId(userId, serverId);
        }
    }

    //---------------- 服务器 ----------------

    public void serverList() {
        // The request goes to the game-center host from ixnevio.host, not to the SDK's platform
        // host; the app id and channel ride in the query.
        new HttpConnect().post(setting("ixnevio.host") + "/gamecenter/serverlist?app_id=" + setting("ixnevio.app_id")
                + "&channel=" + FileOperationUtil.getChannelInfo(this), new HttpConnect.CallBack() {
            @Override
            public void callBack(String result) {
                // An empty answer counts as failure; any other answer is passed to Unity unparsed.
                send(result.isEmpty() ? Message.GET_SERVER_LIST_FAILED : Message.GET_SERVER_LIST_SUCCESS, result);
            }
        });
    }

    public void maintainNotice() {
        new HttpConnect().post(setting("ixnevio.host") + "/gamecenter/maintain?app_id=" + setting("ixnevio.app_id"), new HttpConnect.CallBack() {
            @Override
            public void callBack(String result) {
                // The notice is passed on as received, even when it is empty.
                send(Message.GET_MAINTAINNOTICE, result);
            }
        });
    }

    public void stepInfo(String step, String info) {
        // For example, step 3 with info loaded appends step=3&info=loaded after the app_id, uuid
        // and device fields.
        postStep("step=" + step + "&info=" + info);
    }

    public void stepInfo(String step, String info, String flag) {
        postStep("step=" + step + "&info=" + info + "&flag=" + flag);
    }

    private void postStep(String stepFields) {
        // The form body is built on the calling thread, before the request thread starts, from the
        // uuid and device id current at that moment.
        final String param = "app_id=" + setting("ixnevio.app_id") + "&uuid=" + GlobalConfig.uuid + "&device=" + GlobalConfig.dvId + "&" + stepFields;
        final String url = setting("ixnevio.host") + "/gamecenter/bigdata";
        new Thread() {
            @Override
            public void run() {
                new HttpConnect().doPost_bigData(url, param, new HttpConnect.CallBack() {
                    @Override
                    public void callBack(String result) {
                        // An answer of result:42 sends DATA_SUCCESS with 42; any other answer is
                        // only logged.
                        if (result.startsWith("result:")) {
                            send(Message.DATA_SUCCESS, result.substring("result:".length()));
                        } else {
                            Log.d(TAG, "step data: " + result);
                        }
                    }
                });
            }
        }.start();
    }

    //---------------- 动态更新 ----------------

    /**
     * The server's list {"files":[{"file","hash","size"}]} is compared with the hashes in the
     * database; the files whose hash differs are kept for updateFiles and their size is reported.
     */
    public void dynamicUpdate(String name) {
        // For example, name ui requests /gamecenter/update?name=ui, while the zip variant requests
        // /gamecenter/updatezip and keeps its own list.
        checkUpdate("/gamecenter/update?name=" + name, false);
    }

    public void dynamicUpdateZip(String name) {
        checkUpdate("/gamecenter/updatezip?name=" + name, true);
    }

    public void updateFiles() {
        // Downloads the list kept by the last successful check; without one, it reports failure.
        download(updateList, false);
    }

    public void updateFilesZip() {
        download(updateZipList, true);
    }

    /**
     * 删除下载的更新文件和记录的 hash
     */
    public void cleanCache() {
        // With every stored hash gone, the next check treats each listed file as changed.
        FileOperationUtil.deleteDirectory(updateDir().getAbsolutePath());
        DatabaseManager.getIntence(this).deleteAll();
        // The lists are dropped, so updateFiles and updateFilesZip fail until a new check runs.
        updateList = null;
        updateZipList = null;
    }

    private File updateDir() {
        // Downloads and unpacked archives live in the app's private files directory, under update.
        return new File(getFilesDir(), "update");
    }

    private void checkUpdate(String path, final boolean zip) {
        new HttpConnect().post(setting("ixnevio.host") + path, new HttpConnect.CallBack() {
            @Override
            public void callBack(String result) {
                try {
                    // A body that is not JSON or has no files array goes to the failure branch
                    // along with the raw answer.
                    JSONArray files = new JSONObject(result).getJSONArray("files");
                    DatabaseManager db = DatabaseManager.getIntence(BaseMainActivity.this);
                    List<JSONObject> changed = new ArrayList<>();
                    long total = 0;
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        // If SelectHash returns null for a file it has no record of, equals is
                        // false and that file counts as changed too.
                        if (!file.getString("hash").equals(db.SelectHash(file.getString("file")))) {
                            changed.add(file);
                            // The sizes of changed files are summed: two changed files of 1000 and
                            // 2500 bytes report 3500.
                            total += file.getLong("size");
                        }
                    }
                    // Only a successful parse replaces the list; a failed check keeps the previous
                    // one.
                    if (zip) {
                        updateZipList = changed;
                    } else {
                        updateList = changed;
                    }
                    send(zip ? Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE_ZIP : Message.GET_DYNAMIC_UPDATE_TOTAL_SIZE, String.valueOf(total));
                } catch (JSONException e) {
                    send(zip ? Message.GET_DYNAMIC_UPDATE_FAILED_ZIP : Message.GET_DYNAMIC_UPDATE_FAILED, "update list: " + result);
                }
            }
        });
    }

    /**
     * Downloads each file beside its place, keeps it only when its MD5 matches the list (a zip is
     * unpacked), and records the hash; progress is the count of bytes downloaded so far.
     */
    private void download(final List<JSONObject> files, final boolean zip) {
        // The failure key is chosen once, so every failure path of this run reports under the same
        // variant.
        final String failed = zip ? Message.GET_DYNAMIC_UPDATE_FAILED_ZIP : Message.GET_DYNAMIC_UPDATE_FAILED;
        if (files == null) {
            send(failed, "no update list");
            return;
        }
        // The host is read before the thread starts; the thread then works only from these values
        // and the file entries.
        final String host = setting("ixnevio.host");
        new Thread() {
            @Override
            public void run() {
                DatabaseManager db = DatabaseManager.getIntence(BaseMainActivity.this);
                File dir = updateDir();
                // done is cumulative over all files: files of 3000 and 2000 bytes end at 5000,
                // matching the total the check reported when the listed sizes are right.
                long done = 0;
                try {
                    for (JSONObject file : files) {
                        String name = file.getString("file");
                        File target = new File(dir, name);
                        // Bytes go to a .tmp file, and the real name is only used after the hash
                        // matches, so an interrupted download never leaves a half file under that
                        // name.
                        File part = new File(dir, name + ".tmp");
                        // Names may contain folders: ui/atlas.png lands in update/ui/atlas.png.
                        target.getParentFile().mkdirs();
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        // Each file is fetched from /gamecenter/files/ plus its name, with
                        // 10-second connect and read timeouts.
                        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/gamecenter/files/" + name).openConnection();
                        connection.setConnectTimeout(10 * 1000);
                        connection.setReadTimeout(10 * 1000);
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        byte[] b = new byte[8192];
                        int len;
                        while ((len = in.read(b)) != -1) {
                            out.write(b, 0, len);
                            md5.update(b, 0, len);
                            done += len;
                            // A progress message goes out after every read, that is, for each
                            // chunk of up to 8192 bytes.
                            send(zip ? Message.GET_DYNAMIC_UPDATE_PER_ZIP : Message.GET_DYNAMIC_UPDATE_PER, String.valueOf(done));
                        }
                        out.close();
                        in.close();
                        // The list's hash must be a lowercase hex MD5 to match. A mismatch ends
                        // the whole run, and the files finished before it stay installed and
                        // recorded.
                        if (!hex(md5.digest()).equals(file.getString("hash"))) {
                            part.delete();
                            send(failed, "hash mismatch: " + name);
                            return;
                        }
                        // An archive is unpacked into the update directory itself rather than at
                        // its own name, and only its .tmp copy is removed.
                        if (zip) {
                            unzip(part, dir);
                            part.delete();
                        } else {
                            part.renameTo(target);
                        }
                        // The hash is recorded only once the file is in place, so a file that
                        // failed still counts as changed at the next check.
                        db.delete(name);
                        ContentValues values = new ContentValues();
                        values.put("file", name);
                        values.put("hash", file.getString("hash"));
                        db.insert(values);
                    }
                    // The success payload is the update directory's absolute path.
                    send(zip ? Message.GET_DYNAMIC_UPDATE_SUCCESS_ZIP : Message.GET_DYNAMIC_UPDATE_SUCCESS, dir.getAbsolutePath());
                } catch (Exception e) {
                    // Network, JSON and file errors all end the run here, with the exception's
                    // text.
                    send(failed, e.toString());
                }
            }
        }.start();
    }

    private static void unzip(File zip, File dir) throws java.io.IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        ZipEntry entry;
        byte[] b = new byte[8192];
        while ((entry = in.getNextEntry()) != null) {
            // Entry names are resolved against dir, so the archive's folder layout is rebuilt
            // inside the update directory, overwriting existing files.
            File target = new File(dir, entry.getName());
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.close();
        }
        in.close();
    }

    /**
     * Gives lowercase two-digit hex per byte, the same form the update list's hashes are compared
     * in.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    //---------------- 应用信息 ----------------

    public void updateInfoBasic() {
        try {
            // Flags 0: only the basic package fields are needed.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("versionName", info.versionName);
            json.put("versionCode", info.versionCode);
            json.put("packageName", getPackageName());
            json.put("channel", FileOperationUtil.getChannelInfo(this));
            // simulator goes in as a JSON boolean and versionCode as a number; the other fields
            // are strings.
            json.put("simulator", SimulatorUtils.isSimulator(this));
            send(Message.GET_APP_INFO, json.toString());
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            // On failure nothing reaches Unity; the error is only logged.
            Log.e(TAG, "app info", e);
        }
    }

    public void platform() {
        // The payload is the channel info, the same value the server list and goods list use.
        send(Message.GET_PLATFORM_SUCCESS, FileOperationUtil.getChannelInfo(this));
    }

    public void platformUserId() {
        send(Message.GET_PLATFORM_USERID_SUCCESS, GlobalConfig.uuid);
    }

    //---------------- 支付 ----------------

    public void buyCommodityById(String productId) {
        // The same as the _pro variant with an empty extra.
        buyCommodityById_pro(productId, "");
    }

    /**
     * The price is the one the goods list last gave for the product, as a decimal number.
     */
    public void buyCommodityById_pro(String productId, String extra) {
        // Everything but digits and dots is stripped: "US$4.99" gives 4.99 and "1,200.00" gives
        // 1200.00. An unknown product, or a price with no digits, ends up as 0.00.
        String price = goodsPrices.containsKey(productId) ? goodsPrices.get(productId).replaceAll("[^0-9.]", "") : "";
        MFSdk.getInstance().OpenPayCenter(this, productId, price.isEmpty() ? "0.00" : price, MF.CHANNEL_GOOGLE, extra);
    }

    public void getShopPropsList() {
        goodsList(Message.PAY_GOODS_LIST, false);
    }

    public void getShopPropsList_pro() {
        goodsList(Message.PAY_GOODS_LIST_PRO, false);
    }

    public void getShopPropsList_channel() {
        // The channel variants send the same prices, wrapped together with the channel info.
        goodsList(Message.PAY_GOODS_LIST, true);
    }

    public void getShopPropsList_pro_channel() {
        goodsList(Message.PAY_GOODS_LIST_PRO, true);
    }

    /**
     * Prices of the products in the string-array ixnevio_goods: {"id":"price",...}, or with
     * channel {"channel":..,"goods":{...}}; {} when the store gives none.
     */
    private void goodsList(final String key, final boolean channel) {
        // getIdentifier returns 0 when the array is missing, and getStringArray then throws
        // Resources.NotFoundException.
        String[] goods = getResources().getStringArray(getResources().getIdentifier("ixnevio_goods", "array", getPackageName()));
        MFSdk.getInstance().getManageSkuPriceInfo(this, new ArrayList<>(Arrays.asList(goods)), new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // Prices are merged and never removed, so a purchase uses the latest price that
                // any goods list call gave.
                goodsPrices.putAll(map);
                JSONObject json = new JSONObject(map);
                try {
                    if (channel) {
                        // The wrapped form looks like {"channel":"c","goods":{"sku1":"$0.99"}}.
                        json = new JSONObject().put("channel", FileOperationUtil.getChannelInfo(BaseMainActivity.this)).put("goods", json);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "goods", e);
                }
                // Each variant answers under its own key: the _pro calls use PAY_GOODS_LIST_PRO,
                // the others PAY_GOODS_LIST.
                send(key, json.toString());
            }

            @Override
            public void onField(Throwable throwable) {
                Log.d(TAG, "goods: " + throwable.getMessage());
                // On failure Unity still gets an answer under the same key: an empty object.
                send(key, "{}");
            }
        });
    }

    //---------------- 角色 ----------------

    public void ykEnterGame(String roleId, String roleName, String roleLevel, String vipLevel, String partyName, String serverId, String serverName) {
        // The role's server and name are registered with the SDK before it is told the game was
        // entered.
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, true);
        MFSdk.getInstance().enterGame(this);
    }

    public void ykCreateRole(String roleId, String roleName, String roleLevel, String vipLevel, String partyName, String serverId, String serverName) {
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, true);
        // Role creation is logged as the event create_role.
        MFSdk.getInstance().LogEvent(this, "create_role");
    }

    public void ykLevelUp(String level) {
        // The level is appended to the event name: level 10 logs level_10.
        MFSdk.getInstance().LogEvent(this, "level_" + level);
    }

    public void ykGameRoleInfo(String roleId, String roleName, String roleLevel, String vipLevel, String partyName, String serverId, String serverName) {
        // Only the server and role name reach the SDK.
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, true);
    }

    public void ykPayGameRoleInfo(String serverId, String serverName, String roleName) {
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, true);
    }

    //---------------- 页面 ----------------

    public void showSocial() {
        MF.openGameHub(this, new MF.OnOpenGameHubListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "game hub opened");
            }

            @Override
            public void onFailed(int code, String message) {
                // A failure becomes UNOPENED with the {code,msg} payload.
                send(Message.UNOPENED, error(code, message));
            }
        });
    }

    public void ykFeedback(String screenshot, String extension) {
        // An empty customer URL means the init answer offered no such page, so Unity hears
        // UNOPENED feedback instead.
        if (RemoteRequestUrl.customerUrl().isEmpty()) {
            send(Message.UNOPENED, "feedback");
            return;
        }
        MF.openFeedback(this);
        // FEEDBACK is sent right after the page is asked to open, not when it closes.
        send(Message.FEEDBACK, "");
    }

    public void openYkUrl(String url) {
        MFSdk.getInstance().showWebView(this, url);
    }

    /**
     * @param platform 0 Facebook (image), 1 Line (image, or text without one)
     */
    public void mShare(String text, String imagePath, int platform) {
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onSuccess() {
                send(Message.SHARE_SUCCESS, "");
            }

            @Override
            public void onCancel() {
                send(Message.SHARE_FAILED, "cancel");
            }

            @Override
            public void onFailure(String message) {
                send(Message.SHARE_FAILED, message);
            }
        };
        boolean image = imagePath != null && !imagePath.isEmpty();
        // Platform 0 with an image path shares that file; platform 0 without one, or an unknown
        // platform such as 2, ends in SHARE_FAILED.
        if (platform == 0 && image) {
            MFSdk.getInstance().shareImageToFacebook(this, Uri.fromFile(new File(imagePath)), callback);
        } else if (platform == 1 && image) {
            MFSdk.getInstance().shareImageToLine(this, Uri.fromFile(new File(imagePath)), callback);
        } else if (platform == 1) {
            // Line gets text only when no image path was given.
            MFSdk.getInstance().shareTextToLine(this, text, callback);
        } else {
            // Reports through the same callback, so Unity hears SHARE_FAILED with this text.
            callback.onFailure("unsupported share: " + platform);
        }
    }

    //---------------- 设备 ----------------

    public void clipoboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled text and replaces the current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    public void getCurrBattery() {
        BatteryManager battery = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is the charge in percent, from 0 to 100.
        send(Message.CURR_BATTERY, String.valueOf(battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));
    }

    /**
     * {"total":bytes,"avail":bytes} of the device's memory
     */
    public void getIxnevioMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Built by hand, for example {"total":4000000000,"avail":1500000000}.
        send(Message.GET_MEMORY, "{\"total\":" + info.totalMem + ",\"avail\":" + info.availMem + "}");
    }

    public void startudppush(String ip, String port, String userId) {
        Intent intent = new Intent(this, OnlineService.class);
        intent.putExtra("serverIp", ip);
        intent.putExtra("serverPort", port);
        intent.putExtra("userName", userId);
        // The runtime class name, so a notification tap opens this subclass; OnlineService passes
        // it to setClassName.
        intent.putExtra("path_activity", getClass().getName());
        intent.putExtra("CMD", "START");
        // The port travels as a string; OnlineService parses it, and a bad value is only logged
        // there.
        startService(intent);
    }

    public void ykOpenNotchScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // From Android 9 (P), lets content extend into the cutout along the short edges; on
            // older versions nothing changes.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    public void ykGetNotchScreen(String result) {
        // Only echoes the argument back to Unity.
        send(Message.GET_NOTCH_SCREEN, result);
    }

    //---------------- 退出 ----------------

    public void exitPlatform() {
        // Leaving goes through the same confirmation dialog.
        showExitGame();
    }

    public void showExitGame() {
        // Confirming dismisses the dialog and finishes this activity; cancelling only dismisses
        // it.
        DialogManager.showDialog(ctx, "提示", "確定要退出遊戲嗎？", "確定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
                finish();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
            }
        });
    }

    public void yk_restartApplication() {
        Intent intent = new Intent(this, getClass());
        // CLEAR_TASK together with NEW_TASK empties the task before a fresh instance of the same
        // class starts, and then this instance finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //---------------- 录屏 ----------------

    /**
     * Asks for screen capture, then records the screen into path/name, at most size bytes.
     */
    public void ykStartVedio(String path, String name, String size) {
        // The path and size are kept in fields because recording starts only after the consent
        // screen returns to onActivityResult.
        recordFile = new File(path, name).getAbsolutePath();
        recordSize = size;
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
    }

    private void startRecord(int resultCode, Intent data) {
        // Refusing the consent screen ends the flow here, and RecordService is never started.
        if (resultCode != RESULT_OK) {
            send(Message.VEDIO_FAILED, "screen capture refused");
            return;
        }
        // Obtaining the projection is put off into the Runnable stored in
        // RecordService.onForeground; recent Android versions require a foreground service to be
        // running while the screen is captured.
        RecordService.onForeground = () -> record(resultCode, data);
        ContextCompat.startForegroundService(this, new Intent(this, RecordService.class));
    }

    private void record(int resultCode, Intent data) {
        try {
            int[] size = ScreenUtil.getScreentSize(this);
            projection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
            // If capture is stopped from outside while a recording runs, the recording is finished
            // and reported.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // The null check lets releaseRecord stop the projection without starting a
                    // second stop.
                    if (recorder != null) {
                        ykStopVedio();
                    }
                }
            }, null);
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(size[0], size[1]);
            // The limit is parsed from text, e.g. "52428800" caps the file at 50 MiB; a
            // non-numeric size throws and ends in VEDIO_FAILED.
            recorder.setMaxFileSize(Long.parseLong(recordSize));
            recorder.setOutputFile(recordFile);
            // MediaRecorder needs this order: source, format, then encoder, size and output, then
            // prepare; its input surface exists only after prepare.
            recorder.prepare();
            // The virtual display mirrors the screen at its own size and density onto the
            // recorder's surface.
            display = projection.createVirtualDisplay("record", size[0], size[1], getResources().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            // Recording starts only once the display is feeding the surface.
            recorder.start();
        } catch (Exception e) {
            // Any failure releases whatever was built so far, including the projection and
            // RecordService.
            releaseRecord();
            send(Message.VEDIO_FAILED, e.toString());
        }
    }

    public void ykStopVedio() {
        if (recorder == null) {
            send(Message.VEDIO_FAILED, "not recording");
            return;
        }
        try {
            // stop throws if nothing has been recorded yet; Unity then gets VEDIO_FAILED, and
            // resources are released either way.
            recorder.stop();
            send(Message.VEDIO_SUCCESS, recordFile);
        } catch (RuntimeException e) {
            send(Message.VEDIO_FAILED, e.toString());
        }
        releaseRecord();
    }

    private void releaseRecord() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // The recorder is already null here, so the onStop callback this triggers does
            // nothing.
            projection.stop();
            projection = null;
        }
        // Stopping RecordService ends the foreground state that capturing needed.
        stopService(new Intent(this, RecordService.class));
    }

    public void ykPlayVedio(String url) {
        send(Message.START_PLAYVEDIO, url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    //---------------- Google OBB ----------------

    private String obbName() {
        try {
            // For versionCode 12 and package com.example.game this gives
            // main.12.com.example.game.obb.
            return "main." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "." + getPackageName() + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void yk_haveGoogleOBB() {
        // The file name depends on versionCode, so after a version change the check looks for a
        // new file.
        send(Message.HAVE_GOOGLE_OBB, String.valueOf(GoogleDownOBB.getInstance(this).haveOBB(obbName())));
    }

    /**
     * Storage permission is asked where it still exists (below Android 11); the download resumes
     * from the bytes already saved.
     */
    public void yk_downGoogleOBB() {
        // Both branches end in obbPermission.accept, so the download code is the same either way,
        // and a refusal lands in reject.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PermissionUtl.requestAllPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    GoogleDownOBB.REQUEST_ALL_PERMISSION_CODE, "下載遊戲資源需要存儲權限", obbPermission);
        } else {
            obbPermission.accept(GoogleDownOBB.REQUEST_ALL_PERMISSION_CODE);
        }
    }

    private final PermissionUtl.PermissionCallBack obbPermission = new PermissionUtl.PermissionCallBack() {
        @Override
        public void accept(int clientCode) {
            String name = obbName();
            GoogleDownOBB.getInstance(BaseMainActivity.this).downOBB(setting("ixnevio.host") + "/gamecenter/obb/" + name, name,
                    new GoogleDownOBB.DownOBBCallback() {
                        @Override
                        public void downing(long downloaded) {
                            send(Message.DOWN_OBB_PER, String.valueOf(downloaded));
                        }

                        @Override
                        public void failed(String errinfo) {
                            send(Message.DOWN_OBB_FAILED, errinfo);
                        }

                        @Override
                        public void success(String message) {
                            send(Message.DOWN_OBB_SUCCESS, message);
                        }

                        @Override
                        public void totalSize(long size) {
                            send(Message.DOWN_OBB_TOTAL_SIZE, String.valueOf(size));
                        }
                    });
        }

        @Override
        public void reject(int action, int clientCode) {
            // A refused storage permission ends the download before it starts.
            send(Message.DOWN_OBB_FAILED, "permission denied");
        }
    };

    //---------------- Play Asset Delivery ----------------

    public void yk_havePAD(String pack) {
        // A null location means the pack is not on the device, which is reported as false.
        send(Message.HAVE_PAD, String.valueOf(AssetPackManagerFactory.getInstance(this).getPackLocation(pack) != null));
    }

    public void yk_PADPath(String pack) {
        AssetPackLocation location = AssetPackManagerFactory.getInstance(this).getPackLocation(pack);
        // Unity gets an empty path when the pack is not present.
        send(Message.PAD_PATH, location == null ? "" : location.assetsPath());
    }

    /**
     * Each state of the pack reaches Unity as {"name","status","downloaded","total"} until it ends.
     */
    public void yk_downPAD() {
        final AssetPackManager manager = AssetPackManagerFactory.getInstance(this);
        // Each call registers a new listener, and each listener forwards updates for any pack.
        manager.registerListener(new AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                // status is the AssetPackStatus integer code; the pack name is quoted and escaped
                // by JSONObject.quote.
                send(Message.DOWN_PAD, "{\"name\":" + JSONObject.quote(state.name()) + ",\"status\":" + state.status()
                        + ",\"downloaded\":" + state.bytesDownloaded() + ",\"total\":" + state.totalBytesToDownload() + "}");
                // After forwarding a COMPLETED, FAILED or CANCELED state the listener removes
                // itself; states such as waiting for Wi-Fi keep it registered.
                if (state.status() == AssetPackStatus.COMPLETED || state.status() == AssetPackStatus.FAILED
                        || state.status() == AssetPackStatus.CANCELED) {
                    manager.unregisterListener(this);
                }
            }
        });
        // Only the pack named by PAD_NAME is fetched.
        manager.fetch(Collections.singletonList(PAD_NAME));
    }

    //---------------- 工具 ----------------

    private void send(String key, String msg) {
        Log.d(TAG, key + ": " + msg);
        // The background threads in postStep and download send through here as well.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, key, msg);
    }

    private static String error(int code, String msg) {
        // For example, code 201 with msg cancel gives {"code":201,"msg":"cancel"}.
        return "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    /**
     * 读取 manifest meta-data 设置
     */
    private String setting(String name) {
        try {
            // The meta-data is read again on every call.
            Bundle data = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // String.valueOf turns meta-data of other types into text, so a boolean true reads as
            // "true"; an absent key or bundle gives an empty string.
            return data == null || data.get(name) == null ? "" : String.valueOf(data.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package also yields an empty string rather than an exception.
            return "";
        }
    }
}
