/*
 * Routes game-side requests for login, purchases, role reporting, update and asset-pack downloads,
 * video, device queries and URLs to routines inherited from BaseMainActivity. Nearly every public
 * method follows one pattern. When isDebugMode() is true it calls the inherited routine directly.
 * Otherwise it wraps the same call in a Runnable passed to runOnUiThread on
 * UnityPlayer.currentActivity. In debug mode, onCreate also inflates a test layout whose buttons
 * call these same bridge methods. Several login and purchase methods also write the inherited
 * helpStr1 field before dispatching.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.gamecenter.utl.SreenListener.HandlerCallBack;
import com.ixnevio.gamecenter.utl.SreenListener.HandlerUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The fields ctx, baseMainActivity and helpStr1 used below are not declared here, so they come
 * from BaseMainActivity.
 */
public class GameCenterActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws SuperNotCalledException if an Activity override never calls
        // super.onCreate, and the base class setup runs before any view is looked up.
        super.onCreate(savedInstanceState);
        Log.d("BaseMainActivity", "onCreate");
        // The returned manager is discarded here; each handler that needs it calls getInstance
        // again.
        AssetPackManagerFactory.getInstance(getApplicationContext());
        // Outside debug mode this method sets no layout and wires no buttons, so every Button
        // field below stays null.
        if (isDebugMode()) {
            // Layout and view ids are resolved by resource name at run time through ResourceUtils,
            // so these strings must match resource names packaged with the app.
            setContentView(ResourceUtils.getLayoutId(ctx, "ixnevio_z_game_center"));
            findViewById(ResourceUtils.getId(this,"dynamicupdatezip")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched when the click happens, then captured by the Runnable below as an
                    // effectively final local.
                    AssetPackManager assetPackManager =  AssetPackManagerFactory.getInstance(GameCenterActivity.this.getApplicationContext());
                    System.out.println("111");
                    // Click handlers already run on the UI thread, so runOnUiThread runs this
                    // Runnable at once rather than queuing it.
                    GameCenterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is hosted by the inherited baseMainActivity, and the
                            // returned Task hands the listener an activity result code once the
                            // user answers.
                            assetPackManager.showCellularDataConfirmation(baseMainActivity)
                                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                                        @Override
                                        public void onSuccess(Integer result) {
                                            // The Integer is unboxed for each comparison; any code
                                            // other than RESULT_OK or RESULT_CANCELED is ignored
                                            // without a log line.
                                            if (result == RESULT_OK) {
                                                Log.d("BaseMainActivity", "Confirmation dialog has been accepted.");
                                            } else if (result == RESULT_CANCELED) {
                                                Log.d("BaseMainActivity", "Confirmation dialog has been denied by the user.");
                                                Log.d("BaseMainActivity", "Please Connect to Wifi to begin app files to download");
                                            }
                                        }
                                    });

                        }
                    });

                }
            });

            findViewById(ResourceUtils.getId(this,"updatedownzip")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            dynamicupdate = findViewById(ResourceUtils.getId(ctx, "dynamicupdate"));
            dynamicupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In debug mode getDynamicUpdate calls dynamicUpdate synchronously, so that
                    // call has returned before removePack is requested.
                    getDynamicUpdate("GameRes");

                    AssetPackManager assetPackManager =  AssetPackManagerFactory.getInstance(GameCenterActivity.this.getApplicationContext());
                    // removePack returns a Task that nobody listens to here, so neither success
                    // nor failure of the removal is reported.
                    assetPackManager.removePack("fast_follow_dynamicfeature");
                }
            });
            updatedown = findViewById(ResourceUtils.getId(ctx, "updatedown"));
            updatedown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downDynamicUpdate();
                }
            });
            serverBtn = findViewById(ResourceUtils.getId(ctx, "server"));
            serverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getServerList();
                }
            });
            loginBtn = findViewById(ResourceUtils.getId(ctx, "login"));
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountLogin("13");
                }
            });
            quickLoginBtn = findViewById(ResourceUtils.getId(ctx, "quickLogin"));
            quickLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loginServer stores "1" in helpStr1 before calling accountLoginServer with
                    // it.
                    loginServer("1");
                }
            });

            accountCenterBtn = findViewById(ResourceUtils.getId(ctx, "accountcenter"));
            accountCenterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginChange();
                }
            });
            paymentBtn = findViewById(ResourceUtils.getId(ctx, "payment"));
            paymentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buy("com.hermes.cqm.rmb6");
                }
            });
            enterGameBtn = findViewById(ResourceUtils.getId(ctx, "entergame"));
            enterGameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show each line of the "text1" asset until an empty line or the end
                    try {
                        InputStream is = getAssets().open("text1");

                        BufferedReader bf = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while((line = bf.readLine()) != null) {
                            // Because of trim, a line holding only spaces or tabs also ends the
                            // loop, and no line after it is shown.
                            if("".equals(line.trim())){
                                break;
                            }
                            // One long toast is made for each line read, in file order.
                            Toast.makeText(GameCenterActivity.this, line,Toast.LENGTH_LONG).show();
                        }
                        bf.close();
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            maintainNoticeButton = findViewById(ResourceUtils.getId(ctx, "maintainNotice"));
            maintainNoticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl("https://www.gamesite.example/#/video?appid=APP_ID");
                }
            });
            udpPushButton = findViewById(ResourceUtils.getId(ctx, "udppush"));
            udpPushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button starts the asset-pack download through downPAD, not the udpPush
                    // bridge.
                    downPAD();
                }
            });
        }
    }
    /**
     * Both choices only call DialogManager's static dialogDismiss, so neither button does anything
     * beyond closing the dialog.
     */
    private void dialogtest() {
        DialogManager.showDialog(ctx, "提示", "網路連接失敗，請重試", "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dialogDismiss();
            }
        });
    }

    /**
     * Assigned only in the debug branch of onCreate, each from the view with the matching resource
     * name.
     */
    private Button dynamicupdate,updatedown,serverBtn,loginBtn,paymentBtn,accountCenterBtn,enterGameBtn,quickLoginBtn,maintainNoticeButton,udpPushButton;

    /**
     * As in every bridge here, debug mode runs the routine on the caller's thread. Otherwise
     * runOnUiThread runs it at once if the caller is already on that activity's UI thread, and
     * queues it if not. In the queued case feedback returns before ykFeedback has run.
     */
    public  void  feedback(final String screenshot, final String extension)
    {
        System.out.println("gamecenter feedback");

        if(isDebugMode()){
            ykFeedback(screenshot, extension);return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykFeedback(screenshot, extension);
                }
            });
        }
    }

    /**
     * name reaches dynamicUpdateZip unchanged on either path.
     */
    public void getDynamicUpdateZip(final String name)
    {
        if(isDebugMode()){
            dynamicUpdateZip(name);return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dynamicUpdateZip(name);
                }
            });
        }
    }

    /**
     * Queued Runnables run in posting order, so a getDynamicUpdateZip followed by this call from
     * the same thread reaches dynamicUpdateZip before updateFilesZip.
     */
    public void downDynamicUpdateZip()
    {
        if(isDebugMode()){
            updateFilesZip();return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFilesZip();
                }
            });
        }
    }

    /**
     * The argument is stored in the shared helpStr1 field, and the posted runnable passes on the
     * argument itself, so a later call made before it runs does not change it. The index
     * parameter is not used.
     */
    public  void loginEx(final String helpStr1, int index) {
        this.helpStr1 = helpStr1;
        if (isDebugMode()) {
            accountLogin(this.helpStr1); return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLogin(helpStr1);
                }
            });
        }
    }

    /**
     * As loginEx: the field is set, and the posted runnable passes on the argument itself.
     */
    public  void loginServer(final String serverId) {
        this.helpStr1 = serverId;
        if (isDebugMode()) {
            accountLoginServer(this.helpStr1); return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountLoginServer(serverId);
                }
            });
        }
    }

    /**
     * Takes no input; updateInfoBasic runs with whatever state the base class holds when it
     * executes.
     */
    public void updateInfo() {
        if (isDebugMode()) {
            updateInfoBasic();return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInfoBasic();
                }
            });
        }
    }

    /**
     * As loginEx: the field is set, and the posted runnable passes on the argument itself.
     */
    public  void login(final String helpStr1) {
        this.helpStr1 = helpStr1;
        if (isDebugMode()) {
            quickLogin(this.helpStr1); return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quickLogin(helpStr1);
                }
            });
        }
    }

    /**
     * Logout goes through loginChange, the same routine the debug account-center button calls.
     */
    public  void loginout() {
        if (isDebugMode()) {
            loginChange();return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginChange();
                }
            });
        }
    }

    /**
     * Returns nothing, so the outcome of checkLoginStatus is not handed back through this call.
     */
    public  void isLogin(){
        if (isDebugMode()) {
            checkLoginStatus();return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLoginStatus();
                }
            });
        }}

    /**
     * Also reached from the debug server button, which runs serverList directly on the UI thread.
     */
    public  void  getServerList(){
        if (isDebugMode()) {
            serverList();return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverList();
                }
            });
        }}

    /**
     * The debug dynamic-update button passes "GameRes" here.
     */
    public void getDynamicUpdate(final String name) {
        if (isDebugMode()) {
            dynamicUpdate(name);return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dynamicUpdate(name);
                }
            });
        }
    }

    /**
     * Takes no name; in debug mode the update button calls it after getDynamicUpdate has been
     * clicked separately.
     */
    public void downDynamicUpdate() {
        if (isDebugMode()) {
            updateFiles();return;
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFiles();
                }
            });
        }
    }

    /**
     * Only the posted path writes helpStr1, and the runnable passes on the argument itself. The
     * debug path passes the argument directly and leaves the field alone.
     */
    public void buy(final String productId) {
        if (isDebugMode()) {
            buyCommodityById(productId);return;
        }else {
            this.helpStr1 = productId;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buyCommodityById(productId);
                }
            });
        }
    }

    /**
     * Unlike buy, this writes no field; both strings are captured for the posted call.
     */
    public void buy_pro(final String productId, final String extra) {
        if (isDebugMode()) {
            buyCommodityById_pro(productId, extra);return;
        }
        else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buyCommodityById_pro(productId, extra);
                }});
        }
    }

    /**
     * Same split as the other bridges, with no arguments passed to showSocial.
     */
    public  void enterSocial() {
        if (isDebugMode()) {
            showSocial();return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSocial();
                }
            });
        }
    }

    /**
     * Has no debug branch: this always goes through UnityPlayer.currentActivity, whatever
     * isDebugMode() returns.
     */
    public  void getPlatform() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platform();
            }
        });

    }

    /**
     * Like getPlatform, this always posts to UnityPlayer.currentActivity, with no direct debug
     * path.
     */
    public  void getPlatformUserId() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                platformUserId();
            }
        });
    }

    /**
     * One of four list requests, each mapped one-to-one to its own inherited getShopPropsList
     * variant.
     */
    public  void getGoodsList() {
        System.out.println("getGoodsList 。。。。。");
        if(isDebugMode()) {
            getShopPropsList();return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList();
                }
            });
        }
    }

    /**
     * Maps to getShopPropsList_pro, with the same debug split as getGoodsList.
     */
    public  void getGoodsList_pro() {
        System.out.println("getGoodsList_pro 。。。。。");
        if(isDebugMode()) {
            getShopPropsList_pro();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList_pro();
                }});
        }
    }

    /**
     * Maps to getShopPropsList_channel.
     */
    public void getGoodsList_channel() {
        System.out.println("getGoodsList_channel 。。。。。");
        if(isDebugMode()) {
            getShopPropsList_channel();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList_channel();
                }});
        }
    }

    /**
     * Maps to getShopPropsList_pro_channel, the variant combining the two suffixes above.
     */
    public void getGoodsList_pro_channel() {
        System.out.println("getGoodsList_pro_channel 。。。。。");
        if(isDebugMode()) {
            getShopPropsList_pro_channel();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getShopPropsList_pro_channel();
                }});
        }
    }


    /**
     * Same split as the other bridges, calling exitPlatform with no arguments.
     */
    public void exit() {
        if(isDebugMode()) {
            exitPlatform();return;
        }else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitPlatform();
                }
            });
        }
    }

    /**
     * All seven strings reach ykEnterGame in the order received, serverId before serverName.
     */
    public void enterGame(final String roleId, final String roleName, final String roleLevel, final String vipLevel, final String partyName, final String serverId, final String serverName) {
        if(isDebugMode()) {
            ykEnterGame(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykEnterGame(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);
                }});
        }
    }

    /**
     * The level is passed as a String, unparsed.
     */
    public void levelUp(final String level) {
        if(isDebugMode()) {
            ykLevelUp(level);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykLevelUp(level);
                }});
        }
    }

    /**
     * Same seven strings in the same order as enterGame, sent to ykCreateRole.
     */
    public void createRole(final String roleId, final String roleName, final String roleLevel, final String vipLevel, final String partyName, final String serverId, final String serverName) {
        if(isDebugMode()) {
            ykCreateRole(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykCreateRole(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);
                }});
        }
    }

    /**
     * The platform code moves from first to last: sharePlatform(2, "hi", "/a.png") calls
     * mShare("hi", "/a.png", 2).
     */
    public void sharePlatform(final int platform, final String text, final String imagePath) {
        if(isDebugMode()) {
            mShare(text,imagePath,platform);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mShare(text,imagePath,platform);
                }});
        }
    }

    /**
     * serverName and serverId come in here in the other order than ykGameRoleInfo takes them,
     * unlike enterGame and createRole. Callers' argument order depends on this swap.
     */
    public void gameRoleInfo(final String roleId, final String roleName, final String roleLevel, final String vipLevel, final String partyName, final String serverName, final String serverId) {
        System.out.println("enter gameRoleInfo");
        if(isDebugMode()) {
            // Example: gameRoleInfo("r", "n", "1", "0", "p", "S1", "7") calls ykGameRoleInfo("r",
            // "n", "1", "0", "p", "7", "S1").
            ykGameRoleInfo(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykGameRoleInfo(roleId,roleName,roleLevel,vipLevel,partyName,serverId,serverName);
                }});
        }
    }

    /**
     * The three strings pass through in the order received.
     */
    public void payGameRoleInfo(final String serverId, final String serverName, final String roleName) {
        System.out.println("enter payGameRoleInfo");
        if(isDebugMode()) {
            ykPayGameRoleInfo(serverId,serverName,roleName);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykPayGameRoleInfo(serverId,serverName,roleName);
                }});
        }
    }

    /**
     * The catch covers only what throws before posting or on the direct debug call. A queued
     * Runnable runs after this method has left the try block, so an exception inside stepInfo
     * there is not caught here.
     */
    public void gameStepInfo(final String step, final String info) {
        try{
        if(isDebugMode()) {
            stepInfo(step,info);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stepInfo(step,info);
                }});
        }}catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the three-argument stepInfo, with the same try/catch reach as gameStepInfo.
     */
    public void gameStepInfoFlag(final String step, final String info,final String flag) {
        try {
            if (isDebugMode()) {
                stepInfo(step, info,flag);
                return;
            } else {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stepInfo(step, info,flag);
                    }
                });
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * No arguments; maintainNotice is called directly in debug mode and posted otherwise.
     */
    public void getMaintainNotice() {

        if(isDebugMode()) {
            maintainNotice();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    maintainNotice();
                }});
        }
    }

    /**
     * content is passed unchanged to clipoboard.
     */
    public void setClipboard(final String content) {
        if(isDebugMode()) {
            clipoboard(content);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clipoboard(content);
                }});
        }
    }
    /**
     * size arrives as a String and is passed on unparsed with path and name.
     */
    public void startRecordVedio(final String path,final String name,final String size) {
        if(isDebugMode()){
            ykStartVedio(path,name,size);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykStartVedio(path,name,size);
                }});
        }
    }
    /**
     * Takes no arguments, so it carries nothing that links it to a particular startRecordVedio
     * call.
     */
    public void stopRecordVedio() {
        if(isDebugMode()){
            ykStopVedio();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykStopVedio();
                }});
        }
    }
    /**
     * url is passed unchanged to ykPlayVedio.
     */
    public void playVedio(final String url) {
        if(isDebugMode()){
            ykPlayVedio(url);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykPlayVedio(url);
                }});
        }
    }

    /**
     * Returns nothing; getCurrBattery runs either directly or on the posted Runnable.
     */
    public void getBattery() {
        if(isDebugMode()){
            getCurrBattery();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getCurrBattery();
                }});
        }
    }

    /**
     * The parameters are not declared final but are never reassigned, so the Runnable can capture
     * them; port stays a String.
     */
    public void udpPush(String ip,String port,String userId) {
        if(isDebugMode()){
            startudppush(ip,port,userId);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startudppush(ip,port,userId);
                }});
        }
    }

    /**
     * Same split as the other bridges, calling showExitGame with no arguments.
     */
    public void showExit() {
        if(isDebugMode()){
            showExitGame();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExitGame();
                }});
        }
    }

    /**
     * Same split as the other bridges, calling getIxnevioMemory with no arguments.
     */
    public void getMemory() {
        if(isDebugMode()){
            getIxnevioMemory();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getIxnevioMemory();
                }});
        }
    }

    /**
     * Same split as the other bridges, calling yk_restartApplication with no arguments.
     */
    public void restartApplication() {
        if(isDebugMode()){
            yk_restartApplication();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_restartApplication();
                }});
        }
    }

    /**
     * Same split as the other bridges, calling cleanCache with no arguments.
     */
    public void clearUpdateCache() {
        System.out.println("进入clearUpdateCache.....");
        if(isDebugMode()){
            cleanCache();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanCache();
                }});
        }
    }

    /**
     * Same split as the other bridges, calling ykOpenNotchScreen with no arguments.
     */
    public void openNotchScreen() {
        if(isDebugMode()){
            ykOpenNotchScreen();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ykOpenNotchScreen();
                }});
        }
    }

    /**
     * Both branches are identical and neither uses runOnUiThread. HandlerUtils.onStartNotchScreen
     * receives baseMainActivity and a callback. Each successful result is forwarded to
     * ykGetNotchScreen before onCloseNotchScreen is called.
     */
    public  void getNotchScreen(){
        if(isDebugMode()){
            HandlerUtils.onStartNotchScreen(baseMainActivity, new HandlerCallBack() {
                @Override
                public void successCallBack(String result) {
                    ykGetNotchScreen(result);
                    HandlerUtils.onCloseNotchScreen();
                }
            });
        }else{
            HandlerUtils.onStartNotchScreen(baseMainActivity, new HandlerCallBack() {
                @Override
                public void successCallBack(String result) {
                    ykGetNotchScreen(result);
                    HandlerUtils.onCloseNotchScreen();
                }
            });
        }
    }

    /**
     * Same split as the other bridges, calling yk_haveGoogleOBB with no arguments.
     */
    public void haveGoogleOBB() {
        if(isDebugMode()){
            yk_haveGoogleOBB();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_haveGoogleOBB();
                }});
        }
    }

    /**
     * Same split as the other bridges, calling yk_downGoogleOBB with no arguments.
     */
    public void downGoogleOBB() {
        if(isDebugMode()){
            yk_downGoogleOBB();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_downGoogleOBB();
                }});
        }
    }

    /**
     * The pack name is fixed here, and it is the same pack the debug dynamic-update button
     * removes.
     */
    public void havePAD() {
        if(isDebugMode()){
            yk_havePAD("fast_follow_dynamicfeature");return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_havePAD("fast_follow_dynamicfeature");
                }});
        }
    }
    /**
     * Uses the same fixed pack name as havePAD.
     */
    public void PADPath() {
        if(isDebugMode()){
            yk_PADPath("fast_follow_dynamicfeature");return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_PADPath("fast_follow_dynamicfeature");
                }});
        }
    }

    /**
     * Unlike havePAD and PADPath, passes no pack name to yk_downPAD.
     */
    public void downPAD() {
        if(isDebugMode()){
            yk_downPAD();return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yk_downPAD();
                }});
        }
    }

    /**
     * Also used by the debug maintenance-notice button; url reaches openYkUrl unchanged.
     */
    public  void openUrl(final String url)
    {
        if(isDebugMode()) {
            openYkUrl(url);return;
        }else{
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openYkUrl(url);
                }});
        }
    }
}
