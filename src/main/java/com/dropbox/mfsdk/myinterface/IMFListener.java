/*
 * Callback interface whose int constants tag which operation a success, failure or quit report
 * concerns, while billing purchase updates arrive through their own method.
 */
package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

public interface IMFListener {

     int INIT=1;
     int LOGIN=2;

     int PAY=3;
     int LOGOUT=4;

    int  PERMISSION=5;
    int  PURCHASES_UPDATE=6;
    int BANNED=7;
    int VPN_USING=8;
   int LOGIN_USER_CANCEL= 201;

    void onSuccess(int MsgType,String msg);
    void onFailed(int MsgType,int code,String msg);
    void onQuit(int MsgType,String msg);
    void  onPurchasesUpdate( Purchase purchases);
}
