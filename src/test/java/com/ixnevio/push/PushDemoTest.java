/*
 * Drives the push flow end to end under Robolectric against a PushServer listening on the port
 * named by the push_server_port resource. Clicking the demo start button only records a service
 * intent, so the test builds and starts OnlineService by hand and then waits until both sides
 * report user 123456789 as logged in. It then pushes one message, waits for its acknowledgement
 * and checks the notification that was posted. Last, it destroys the service and checks that a
 * later push is never acknowledged.
 */
package com.ixnevio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.udppushtest2.MainActivity;
import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushNoticeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushDemoTest {

    private PushServer server;

    @Before
    public void setUp() throws Exception {
        // Resets PushNoticeClient's static pushNoticeClient field by reflection, so state kept
        // there by an earlier test in the same JVM does not carry into this one.
        ReflectionHelpers.setStaticField(PushNoticeClient.class, "pushNoticeClient", null);
        Context app = RuntimeEnvironment.getApplication();
        // parseInt throws NumberFormatException if the resource is not a decimal integer, which
        // fails setUp before any test runs.
        server = PushServer.start(Integer.parseInt(app.getString(com.ixnevio.gamecenter.R.string.push_server_port)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition once before any sleep, then every 50 ms; after 10000 ms the assertTrue
     * fails with "timed out", and exceptions thrown by the condition propagate.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void startButtonLogsInAndPushedMessageBecomesAcknowledgedNotification() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(com.example.udppushtest2.R.id.demo_start_button).performClick();
        // Robolectric only records the intent passed to startService and runs no service, which is
        // why buildService is called below.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("127.0.0.1", started.getStringExtra("serverIp"));

        // create() then startCommand(flags 0, startId 1) run onCreate and onStartCommand with the
        // recorded intent.
        ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);
        // Polls both sides: the service's static islogin flag and the server's record of the user.
        waitFor(() -> OnlineService.islogin && server.isLoggedIn("123456789"));
        // The returned id is matched against acknowledgements and, through its hashCode, against
        // the notification id.
        String messageId = server.push("123456789", "活動開始了");
        waitFor(() -> server.getAcks().contains(messageId));

        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post under messageId.hashCode(), or this lookup gives null.
        Notification n = shadowOf(nm).getNotification(messageId.hashCode());
        assertNotNull(n);
        assertEquals("活動開始了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(activity.getString(com.ixnevio.gamecenter.R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(com.ixnevio.gamecenter.R.drawable.push_icon, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // destroy must clear islogin. A fixed 1500 ms sleep is used because the absence of an
        // acknowledgement cannot be polled for.
        service.destroy();
        assertFalse(OnlineService.islogin);
        String afterStop = server.push("123456789", "no one listens");
        Thread.sleep(1500);
        assertFalse(server.getAcks().contains(afterStop));
    }
}
