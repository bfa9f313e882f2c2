/*
 * Configures the MFSdk singleton once per process when the application starts. The environment,
 * feature and statistics flags are set first. AppInit is then called with USD as the currency,
 * followed by ActiveApp. Debug logging and the single-activity login screen are switched on last.
 */
package com.ixnevio.gamecenter;

import android.app.Application;

import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.enums.MFHostType;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //①设置服务器环境
        MFSdk.getInstance().setEnv(MFHostType.verify_tw);

        //②设置ChessClass开关
        MFSdk.getInstance().setChessClass(false);
        //③设置是否开启统计
        MFSdk.getInstance().setStatistics(true);
        //④设置是否开发模式
        MFSdk.getInstance().setDebug(false);
        //⑤设置是否打开台湾地区客户端验证
        MFSdk.getInstance().setTwCkeck(false);
        //⑥设置是否隐藏虚拟导航键
        MFSdk.getInstance().setIsNeedHideNav(true);
        //⑦ APP初始化，币种为“USD”美元
        MFSdk.getInstance().AppInit(this,"USD");
        //⑧ APP激活
        MFSdk.getInstance().ActiveApp(this,"1100");
        //⑨ 设置是否打开Log日志
        MFSdk.getInstance().setDebugLog(true);

        //设置登录界面使用的是单一Activity模式
        MFSdk.getInstance().setSingleActivity(true);
    }

}
