/*
 * Bound service that owns one FloatWindowView from onCreate to onDestroy. Clients reach the
 * service object through FloatBinder.getService and call showFloat, hideFloat or showDot on it.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dropbox.mfsdk.base.MF;

/**
 * 多Activity模式下的悬浮按钮服务：持有一个FloatWindowView，MF通过绑定拿到服务后显示、隐藏和设置红点。
 * 悬浮窗是应用窗口，挂在初始化SDK时传入的Activity(MF.mContext)上。
 */
public class FloatViewService extends Service {
    private final FloatBinder binder = new FloatBinder();
    private FloatWindowView floatView;

    public class FloatBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view is built on MF.mContext, so that context must already be set when the service
        // is first bound.
        floatView = new FloatWindowView(MF.mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void showFloat() {
        floatView.show();
    }

    public void hideFloat() {
        floatView.hide();
    }

    public void showDot(boolean show) {
        floatView.setRedDotVisible(show);
    }

    @Override
    public void onDestroy() {
        floatView.destroy();
        super.onDestroy();
    }
}
