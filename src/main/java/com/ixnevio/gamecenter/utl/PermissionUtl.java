/*
 * Runs Android runtime-permission requests for an Activity and reports the outcome through
 * PermissionCallBack. checkPermission handles one permission and requestAllPermissions handles
 * several. Both skip permissions already granted, show a confirm dialog first when the system says
 * a rationale should be shown, and otherwise call requestPermissions directly. The Activity must
 * forward its onRequestPermissionsResult and onActivityResult calls here, where denied permissions
 * are collected into a static list and requested again with the last message. Because the message
 * and list are static, any new flow overwrites the state of one already running.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionUtl {

    /**
     * accept gets the caller's request code; reject also gets FIRST_STEP when the user declined
     * the explanation dialog, or SECOND_STEP when no denied permission has a rationale left to
     * show.
     */
    public interface PermissionCallBack{
        void accept(int clientCode);
        void reject(int action, int clientCode);
    }

    public static final int FIRST_STEP = 1001;
    public static final int SECOND_STEP = 1002;

    private static String mMsg;
    private static String mPermission;

    /**
     * Holds the permissions denied in the latest result; it is rebuilt on each
     * onRequestPermissionsResult and read again by onActivityResult.
     */
    private static ArrayList<String> reject = new ArrayList<>();

    /**
     * @param context 权限申请的context
     * @param permission 权限
     * @param requestCode 请求码
     * @param errMsgStr 权限拒绝后的提示信息
     * @param back CallBack结构体
     */
    public static void checkPermission(final Activity context, final String permission, final int requestCode, String errMsgStr, final PermissionCallBack back){

        //先检测Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){

            // Stored so that a later re-request from onRequestPermissionsResult can show the same
            // message.
            mMsg = errMsgStr;
            mPermission = permission;

            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){//判断权限是否取得
                //已经拒绝过一次,再次提示获取权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)){
                    new AlertDialog.Builder(context)
                            .setMessage(mMsg)
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    back.reject(FIRST_STEP, requestCode);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }else{
                    // The outcome of the system prompt does not come back here; it arrives through
                    // the Activity's onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                }
            }else{//权限已通过
                back.accept(requestCode);
            }
        }else{//已通过
            back.accept(requestCode);
        }
    }

    /**
     * @param grants grantResults 权限结果
     */
    private static boolean singlePermissionGranted(int[] grants){
        // True only for exactly one granted result, so [GRANTED, GRANTED] gives false.
        if (grants.length == 1 && grants[0] == PackageManager.PERMISSION_GRANTED){
            return true;
        }else
            return false;
    }

    private static boolean allPermissionGranted(int[] grants){
        // An empty result array counts as not granted.
        if (grants.length < 1){
            return false;
        }else{
            for (int grant : grants){
                if (grant != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 用於在戶戶申請權限
     * @param requestCode 請求碼
     * @param permissions 權限
     * @param grantResults 結果
     * @param back CallBack結構體
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallBack back)
    {
        // Cleared first so that permissions denied in an earlier round do not carry over.
        reject.clear();
        if (allPermissionGranted(grantResults)) {
            back.accept(requestCode);
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    reject.add(permissions[i]);
            }
            // When none of the denied permissions still has a rationale, the flow ends with
            // SECOND_STEP instead of prompting again.
            if (shouldNotice(activity, reject).size() == 0) {
                back.reject(SECOND_STEP, requestCode);
                return;
            }
            // Otherwise only the denied permissions go back through requestAllPermissions, which
            // shows the saved message again before prompting.
            requestAllPermissions(activity, reject.toArray(new String[reject.size()]), requestCode, mMsg, back);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, PermissionCallBack back) {
        // Ignores the result code and data, and re-requests whatever the last permission result
        // left in reject, with the last message.
        requestAllPermissions(activity, reject.toArray(new String[reject.size()]), requestCode, mMsg, back);
    }


    public static void requestAllPermissions(final Activity context, String permissions[], final int requestCode, String msg, final PermissionCallBack back) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {

            mMsg = msg;

            // Filtering first means a fully granted set is accepted without any prompt; with
            // CAMERA granted and STORAGE denied, only STORAGE is requested.
            final ArrayList<String> shouldReqPermissions = shouldReqPermissions(context, permissions);

            if (shouldReqPermissions.size() == 0) {
                System.out.println("已经具备所有权限 无需手动申请");
                back.accept(requestCode);
                return;
            }

            final ArrayList<String> shouldNotice = shouldNotice(context, shouldReqPermissions);

            // A single permission that needs a rationale is enough to show the message, and
            // confirming then requests the whole pending list.
            if (shouldNotice.size() > 0) {
                System.out.println("提示的内容为：" + msg);
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(context, shouldReqPermissions.toArray(new String[shouldReqPermissions.size()]), requestCode);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                back.reject(FIRST_STEP, requestCode);
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                ActivityCompat.requestPermissions(context, shouldReqPermissions.toArray(new String[shouldReqPermissions.size()]), requestCode);
            }
        } else {
            back.accept(requestCode);
        }
    }

    /**
     * 拿到所有未认证的权限
     */
    private static ArrayList<String> shouldReqPermissions(Activity context, String permissions[]) {

        ArrayList<String> shouldReqPermissions = new ArrayList<>();

        // Repeats the version check so this helper returns an empty list on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {

            for (String p : permissions)
                if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                    shouldReqPermissions.add(p);
        }

        return shouldReqPermissions;
    }

    /**
     * 判断未认证的权限是否 --> shouldShowRequestPermissionRationale
     */
    private static ArrayList<String> shouldNotice(Activity context, ArrayList<String> shouldReqPermissions) {

        ArrayList<String> shouldReqPermissions_window = new ArrayList<>();

        // Keeps the order of the input list.
        for (int i = 0; i < shouldReqPermissions.size(); i++)
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, shouldReqPermissions.get(i)))
                shouldReqPermissions_window.add(shouldReqPermissions.get(i));

        return shouldReqPermissions_window;
    }
}
