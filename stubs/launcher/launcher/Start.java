// The start program (not part of the app): starts the stand-in servers on 127.0.0.1, then runs one program of the
// project under Robolectric, the host, with Host playing the part of Android and of Unity. Usage: Start gamecenter|push
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("launcher.app", args.length > 0 ? args[0] : "gamecenter");
        System.setProperty("robolectric.bindRealServices", "true");
        stubs.PlatformServer http = stubs.PlatformServer.start(18080);
        stubs.PushServer push = stubs.PushServer.start(18090);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        http.stop();
        push.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
