/*
 * Bound service whose check runs each time a listener is set. It asks the server for its plugin
 * package list through ServerApi.plugin and parses the answer as an ApiResponse holding a list of
 * strings. It then tests each package for installation and hands the installed subset, or an error
 * message, to the listener through report. Results arriving while no listener is set are dropped.
 */
package com.dropbox.mfsdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.api.ServerApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import response.ApiResponse;

import util.ConfigUtil;
import util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bound service: fetches the app's plugin package list from the server and tells the listener
 * which of those packages are installed on this device.
 */
public class CheckPackageService extends Service {

    private final IBinder binder = new LocalBinder();
    private OnCheckPackageListener listener;

    public class LocalBinder extends Binder {
        public CheckPackageService getService() {
            return CheckPackageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setListener(OnCheckPackageListener listener) {
        this.listener = listener;
        // Every call starts a new request, so calling it twice sends two requests, and both
        // results go to whichever listener is set last.
        checkPackages();
    }

    private void checkPackages() {
        ServerApi.plugin(new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtil.log("CheckPackage", response.get());
                ApiResponse<List<String>> resp;
                try {
                    // A body that does not parse into this shape throws, and the exception message
                    // goes to onFailure.
                    resp = JSON.parseObject(response.get(), new TypeReference<ApiResponse<List<String>>>() {
                    });
                } catch (Exception e) {
                    report(null, e.getMessage());
                    return;
                }
                // Anything other than status "success" with a data list counts as failure and
                // carries the server's message.
                if (!"success".equals(resp.status) || resp.data == null) {
                    report(null, resp.message);
                    return;
                }
                List<String> installed = new ArrayList<>();
                for (String packageName : resp.data) {
                    // Packages are tested one at a time so each installed name can be collected;
                    // if none are installed, onSuccess still receives an empty list.
                    if (ConfigUtil.isAppInstalled(CheckPackageService.this, Collections.singletonList(packageName))) {
                        installed.add(packageName);
                    }
                }
                report(installed, null);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Network-level failures reach the listener with this fixed text rather than a
                // server message.
                report(null, "network exception!");
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    private void report(List<String> installed, String message) {
        // A null installed list selects onFailure, so the message passed there may itself be null.
        if (listener == null) return;
        if (installed != null) {
            listener.onSuccess(installed);
        } else {
            listener.onFailure(message);
        }
    }
}
