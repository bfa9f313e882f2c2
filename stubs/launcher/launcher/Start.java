// The start program (not part of the app): runs one program of the project under Robolectric, the host, where Host
// starts the stand-in servers on 127.0.0.1 and plays the part of Android and of Unity. Usage: Start gamecenter|push
package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("launcher.app", args.length > 0 ? args[0] : "gamecenter");
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
