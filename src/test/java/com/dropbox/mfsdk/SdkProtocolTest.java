/*
 * Checks how ResponseCallback treats server answers and how the SDK's listener passes messages on
 * to the game. The first test feeds raw strings to onSuccess(String) and checks the signature
 * rule. The other tests go through ServerApi.login against the server, an unreadable page, a dead
 * port or an empty answer. got records every callback as one string per call, and the expected
 * lists fix both the order and the form of those strings.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.Crypto;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ServerApi;
import app.model.AuthRequest;
import app.model.OrderInfo;
import response.ResponseCallback;

public class SdkProtocolTest extends SdkTestBase {

    /**
     * Written by callbacks and read by the polling await(), hence a copy-on-write list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    /**
     * Each of the three callback paths adds a string with its own prefix, so the expected lists
     * show which path ran.
     */
    private final ResponseCallback<AuthRequest> auth = new ResponseCallback<AuthRequest>() {
        public void onSuccess(AuthRequest a) { got.add("ok:" + a.username + ":" + a.new_); }
        public void onFailed(int code, String msg) { got.add("failed:" + code); }
        public void onFailure(int what, int code, String data, String msg) { got.add("failure:" + what + ":" + code + ":" + msg); }
    };

    @Test
    public void answerDataIsAcceptedOnlyWithItsSignature() {
        // No init runs in this test, so the app key is set directly.
        MF.mfContext.appKey = APP_KEY;
        Map<String, Object> data = new HashMap<>();
        data.put("order_id", "GP0001");
        // The signature is computed over a copy that holds only order_id, then added to the map
        // that gets serialized.
        data.put("signature", Crypto.signResponse(new HashMap<>(data)));
        String signed = JSON.toJSONString(data);
        ResponseCallback<OrderInfo> order = new ResponseCallback<OrderInfo>() {
            public void onSuccess(OrderInfo o) { got.add("ok:" + o.order_id); }
            public void onFailed(int code, String msg) { got.add(code + ":" + msg); }
        };
        order.onSuccess(signed);
        // Changing order_id after signing, or leaving out the signature, both end in -11
        // "signature error".
        order.onSuccess(signed.replace("GP0001", "GP0002"));
        order.onSuccess("{\"order_id\":\"GP0001\"}");
        assertEquals(Arrays.asList("ok:GP0001", "-11:signature error", "-11:signature error"), got);
        // Text that isn't JSON ends in code -99 instead.
        order.onSuccess("<html>Bad gateway</html>");
        assertTrue(got.get(3), got.get(3).startsWith("-99:"));
    }

    @Test
    public void envelopeGivesDataOnSuccessAndCodeAndMessageOnRefusal() throws Exception {
        initOk();
        ServerApi.login("tester", "test1234", auth);
        await(() -> got.size() == 1);
        ServerApi.login("tester", "wrong", auth);
        await(() -> got.size() == 2);
        // A refused login goes to the four-argument onFailure with what 5, the server's code and
        // its message.
        assertEquals(Arrays.asList("ok:tester:0", "failure:5:10201:Incorrect account or password"), got);
    }

    @Test
    public void unreadableAnswerAndUnreachableServerFail() throws Exception {
        initOk();
        // The /page/x page gives -99, loopback port 1 gives 0, and an empty 200 answer gives -99.
        RemoteRequestUrl.setHOST(server.baseUrl() + "/page/x");
        ServerApi.login("tester", "test1234", auth);
        await(() -> got.size() == 1);
        RemoteRequestUrl.setHOST("http://127.0.0.1:1");
        ServerApi.login("tester", "test1234", auth);
        await(() -> got.size() == 2);
        // Port 0 lets the system pick a free port; the handler answers 200 with no body at all.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        empty.start();
        try {
            RemoteRequestUrl.setHOST("http://127.0.0.1:" + empty.getAddress().getPort());
            ServerApi.login("tester", "test1234", auth);
            await(() -> got.size() == 3);
        } finally {
            empty.stop(0);
        }
        assertEquals(Arrays.asList("failed:-99", "failed:0", "failed:-99"), got);
    }

    @Test
    public void listenerMessagesReachTheGameOnTheMainLooperByKind() throws Exception {
        initOk();
        Purchase p = new Purchase("{\"productId\":\"gem_60\",\"purchaseToken\":\"t1\"}", "sig");
        // The listener the SDK installed posts each call to the main looper, so heard stays empty
        // until await() idles it.
        MF.mfContext.listener.onFailed(3, 9, "Notify order failure");
        MF.mfContext.listener.onQuit(8, "VPN Disable");
        MF.mfContext.listener.onPurchasesUpdate(p);
        assertTrue(heard.isEmpty());
        await(() -> heard.size() == 3);
        assertEquals(Arrays.asList("F3:9:Notify order failure", "Q8:VPN Disable", "P:gem_60"), heard);
        assertEquals(p, updates.get(0));
        // onQuit also shows its message as a toast.
        assertEquals("VPN Disable", ShadowToast.getTextOfLatestToast());
    }
}
