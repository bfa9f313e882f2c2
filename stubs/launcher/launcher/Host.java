// The start program's host (not part of the app): under Robolectric it starts the program's launch activity, plays
// Android's part (starts the activities and services the code starts, binds services, returns activity results,
// runs the clock) and reads typed commands: show, click ID, type ID TEXT, call METHOD ARGS, sdk METHOD ARGS, back,
// quit, push USER TEXT for the push server and server FIELD VALUE for the platform server. It prints what a person would see: screens as view trees, dialogs, toasts and notifications.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Object> seen = new HashSet<>();
    private int toasts;
    private int pictures;
    private long clock = System.currentTimeMillis();
    private Activity shown;
    private stubs.PushServer push;
    private stubs.PlatformServer http;
    private ShadowActivity.PermissionsRequest asked;

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        http = stubs.PlatformServer.start(18080);
        http.verbose = true;
        push = stubs.PushServer.start(18090);
        Application app = RuntimeEnvironment.getApplication();
        String first = "push".equals(System.getProperty("launcher.app"))
                ? "com.example.udppushtest2.MainActivity" : "com.ixnevio.gamecenter.GameCenterActivity";
        launch(new Intent().setComponent(new ComponentName(app, first)), -1);
        settle(3000);
        show(false);
        System.out.println("> commands: show | click ID [N] | type ID TEXT | call METHOD ARGS | sdk METHOD ARGS | push USER TEXT | server FIELD VALUE | back | quit");
        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null) {
                tick();
                continue;
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!command(line)) {
                    break;
                }
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                System.out.println("[error] " + cause);
            }
            settle(2000);
        }
        settle(1000);
        http.stop();
        push.stop();
    }

    private boolean command(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "show":
                show(true);
                return true;
            case "click": {
                if (asked != null && (words[1].equals("allow") || words[1].equals("deny"))) {
                    answer(words[1].equals("allow"));
                    return true;
                }
                View text = words.length == 3 && words[2].matches("\\d+") ? find(words[1]) : null;
                if (text instanceof TextView) {
                    tapLink((TextView) text, Integer.parseInt(words[2]));
                    return true;
                }
                View view = find(line.substring(6).trim());
                // a touch reaches the nearest view that takes clicks
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                System.out.println(view == null ? "[no such view]" : "[click] " + describe(view));
                if (view != null) {
                    // performClick calls the click listener directly, with no touch events. A view
                    // that reacts only through an OnTouchListener or a gesture detector therefore
                    // does nothing here, unlike under a real tap.
                    view.performClick();
                }
                return true;
            }
            case "type": {
                View view = find(words[1]);
                // The whole text is set in one setText call. Text watchers see a single change
                // rather than one per character as from a keyboard, and no key events reach the
                // view's key listeners.
                if (view instanceof TextView) {
                    ((TextView) view).setText(rest(line));
                } else {
                    System.out.println("[no such text field]");
                }
                return true;
            }
            case "call":
                invoke(current(), words);
                return true;
            case "sdk":
                invoke(Class.forName("com.dropbox.mfsdk.MFSdk").getMethod("getInstance").invoke(null), words);
                return true;
            case "back": {
                Dialog dialog = topDialog();
                // onBackPressed is called directly, without going through key dispatch. An
                // OnKeyListener or onKeyDown override that watches for the back key never sees it
                // here, as it would on a device.
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (current() != null) {
                    current().onBackPressed();
                }
                return true;
            }
            case "push":
                if (push.push(words[1], rest(line)) == null) {
                    System.out.println("[push server] " + words[1] + " is not logged in");
                }
                return true;
            case "server":
                server(words[1], rest(line));
                return true;
            case "quit":
                return false;
            default:
                System.out.println("[unknown command]");
                return true;
        }
    }

    // What follows the command's second word: a text that may hold spaces.
    private static String rest(String line) {
        String[] parts = line.split("\\s+", 3);
        return parts.length > 2 ? parts[2] : "";
    }

    // Calls a public method by name with as many plain arguments as were typed; a Context or Activity parameter
    // gets the current activity and a listener parameter gets a listener that prints each callback.
    private void invoke(Object target, String[] words) throws Exception {
        if (words.length < 2 || target == null) {
            System.out.println("[nothing to call]");
            return;
        }
        List<String> args = Arrays.asList(words).subList(2, words.length);
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(words[1])) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            int plain = 0;
            for (Class<?> type : types) {
                if (isPlain(type)) {
                    plain++;
                }
            }
            boolean rest = method.isVarArgs() && types[types.length - 1] == String[].class;
            if (rest ? plain > args.size() : plain != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                if (isPlain(type)) {
                    values[i] = convert(type, args.get(next++));
                } else if (Context.class.isAssignableFrom(type)) {
                    values[i] = current();
                } else if (type.isInterface()) {
                    values[i] = listener(type);
                } else if (rest && i == types.length - 1) {
                    values[i] = args.subList(next, args.size()).toArray(new String[0]);
                }
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) {
                System.out.println("[returns] " + result);
            }
            return;
        }
        System.out.println("[no method " + words[1] + " with " + args.size() + " arguments]");
    }

    private static boolean isPlain(Class<?> type) {
        return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type.isEnum() || type == ArrayList.class;
    }

    private static Object convert(Class<?> type, String text) {
        if (type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
                    return constant;
                }
            }
            throw new IllegalArgumentException("no " + type.getSimpleName() + " " + text + ": " + Arrays.toString(type.getEnumConstants()));
        } else if (type == ArrayList.class) {
            return new ArrayList<>(Arrays.asList(text.split(",")));
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        }
        return text;
    }

    private static Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            System.out.println("[sdk listener] " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    // A finger on the N-th link (from 1) of a text with links.
    private static void tapLink(TextView view, int n) {
        ClickableSpan[] links = view.getText() instanceof Spanned
                ? ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class) : new ClickableSpan[0];
        if (n < 1 || n > links.length) {
            System.out.println("[no link " + n + "] " + describe(view) + " has " + links.length);
            return;
        }
        Spanned text = (Spanned) view.getText();
        System.out.println("[click link] \"" + text.subSequence(text.getSpanStart(links[n - 1]), text.getSpanEnd(links[n - 1])) + "\"");
        links[n - 1].onClick(view);
    }

    // The operator's hand on the running platform server: sets the public field at a dotted path (map entries by key),
    // or prints it when no value is given.
    private void server(String path, String value) throws Exception {
        String[] names = path.split("\\.");
        Object owner = http;
        for (int i = 0; i < names.length - 1; i++) {
            owner = owner instanceof Map ? ((Map<?, ?>) owner).get(names[i]) : owner.getClass().getField(names[i]).get(owner);
            if (owner == null) {
                System.out.println("[server] no " + String.join(".", Arrays.copyOf(names, i + 1)));
                return;
            }
        }
        String last = names[names.length - 1];
        if (owner instanceof Map) {
            System.out.println("[server] " + path + " = " + com.alibaba.fastjson.JSON.toJSONString(((Map<?, ?>) owner).get(last)));
            return;
        }
        Field field = owner.getClass().getField(last);
        if (!value.isEmpty()) {
            field.set(owner, convert(field.getType(), value));
        }
        System.out.println("[server] " + path + " = " + com.alibaba.fastjson.JSON.toJSONString(field.get(owner)));
    }

    // Runs the clock along real time and plays the host's part until nothing is left to do, or ms have passed.
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            tick();
            Thread.sleep(50);
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The main looper is moved forward by the real time passed since the last tick, so delayed
        // posts run only at ticks. While no command is waiting, ticks come about every 100 ms. A
        // post delayed by 30 ms can therefore run up to about 100 ms late.
        looper.idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        looper.idle();
        Application app = RuntimeEnvironment.getApplication();
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        // A stop here destroys the service even while code still holds a binding to it. Android
        // keeps a stopped service alive until its last binding is released.
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(classOf(service));
            if (controller != null) {
                controller.destroy();
            }
        }
        ShadowActivity.IntentForResult started;
        while ((started = nextStarted()) != null) {
            launch(started.intent, started.requestCode);
        }
        // a screen that finished under another one (a restart that clears the task) is gone too
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                requestCodes.remove(i);
            }
        }
        Activity top = current();
        if (top != null && top.isFinishing()) {
            finishTop();
        }
        report();
        top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && seen.add(request)) {
            asked = request;
            System.out.println("[system dialog] allow " + String.join(", ", request.requestedPermissions) + "? (click allow / click deny)");
        }
    }

    // The person's answer to the system's permission dialog goes back to the activity that asked.
    private void answer(boolean allow) {
        String[] permissions = asked.requestedPermissions;
        int[] results = new int[permissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        int requestCode = asked.requestCode;
        asked = null;
        current().onRequestPermissionsResult(requestCode, permissions, results);
    }

    // Each start stands in both of Robolectric's lists: take it from the one with request codes, drop the other.
    private ShadowActivity.IntentForResult nextStarted() {
        Activity top = current();
        ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Class<?> cls = classOf(intent);
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission dialog, answered by click allow / click deny
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("[opens outside the app] " + intent.getAction() + " " + intent.getDataString()
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            // Here the result comes back at once, with RESULT_OK and an empty intent. On a device
            // it comes only when the other app's screen closes, carrying whatever code and data
            // that app set.
            if (requestCode != -1 && current() != null) {
                // the outside screen (a sign-in page, the settings) is left with OK
                shadowOf(current()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
            }
            return;
        }
        Activity top = current();
        if (top != null) {
            // The screen below is paused and stopped before the new screen is created. On a
            // device, Android pauses it, brings the new screen all the way to resumed, and only
            // then stops the old one. Code that depends on that order of callbacks sees a
            // different order here.
            stack.get(stack.size() - 1).pause().stop();
        }
        // Intent flags and launch modes are not read here, so each start builds a new instance on
        // top of the stack. Android can instead reuse or clear existing screens, for example with
        // FLAG_ACTIVITY_CLEAR_TOP or singleTask.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) cls, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    private void finishTop() {
        ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity done = controller.get();
        controller.pause().stop().destroy();
        Activity below = current();
        if (below != null) {
            if (requestCode != -1) {
                shadowOf(below).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            stack.get(stack.size() - 1).restart().start().resume();
        } else {
            System.out.println("[the app has closed its last screen]");
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> cls = classOf(intent);
        if (cls == null || !Service.class.isAssignableFrom(cls)) {
            return;
        }
        Service bound = boundService(cls);
        if (bound != null) {
            // Every start passes flags 0 and start id 1. Android gives each new start of a running
            // service a higher start id, so code that compares start ids, as stopSelf(int) does,
            // always sees 1 here.
            bound.onStartCommand(intent, 0, 1);
            return;
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    // A service that the code has bound (Robolectric creates bound services itself) gets the start command too.
    private static Service boundService(Class<?> cls) {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            field.setAccessible(true);
            Object real = field.get(instrumentation);
            Field records = real.getClass().getDeclaredField("records");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(real)).values()) {
                Field service = record.getClass().getDeclaredField("service");
                service.setAccessible(true);
                Object instance = service.get(record);
                if (cls.isInstance(instance)) {
                    return (Service) instance;
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    private static Class<?> classOf(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    // Prints what has appeared since the last look: a new screen, dialogs, toasts, notifications.
    private void report() {
        Activity top = current();
        if (top != null && top != shown) {
            shown = top;
            System.out.println("[screen] " + top.getClass().getSimpleName());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seen.add(dialog)) {
                System.out.println("[dialog] " + dialog.getClass().getSimpleName());
                tree(dialog.getWindow().getDecorView(), "  ");
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (seen.add(notification)) {
                System.out.println("[notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void show(boolean picture) throws Exception {
        Activity top = current();
        if (top == null) {
            System.out.println("[no screen]");
            return;
        }
        System.out.println("== " + top.getClass().getSimpleName() + " ==");
        View decor = top.getWindow().getDecorView();
        tree(decor, "  ");
        List<View> windows = windows(top);
        for (View window : windows) {
            System.out.println("== window ==");
            tree(window, "  ");
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName() + " ==");
            tree(dialog.getWindow().getDecorView(), "  ");
        }
        if (picture) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            for (View window : windows) {
                draw(canvas, window, 0, 0);
            }
            if (dialog != null) {
                View view = dialog.getWindow().getDecorView();
                draw(canvas, view, (bitmap.getWidth() - view.getWidth()) / 2, (bitmap.getHeight() - view.getHeight()) / 2);
            }
            File file = new File(System.getProperty("user.dir"), "target/screen-" + (++pictures) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[picture] " + file);
        }
    }

    private static void draw(Canvas canvas, View view, int x, int y) {
        canvas.save();
        canvas.translate(x, y);
        view.draw(canvas);
        canvas.restore();
    }

    // Views the code added to the window manager itself (the float button), beside the screens' and dialogs' windows.
    private List<View> windows(Activity top) {
        Set<View> others = new HashSet<>();
        for (ActivityController<? extends Activity> controller : stack) {
            others.add(controller.get().getWindow().getDecorView());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            others.add(dialog.getWindow().getDecorView());
        }
        List<View> views = new ArrayList<>();
        WindowManager manager = (WindowManager) top.getSystemService(Context.WINDOW_SERVICE);
        Object shadow = Shadow.extract(manager);
        try {
            for (Object view : (List<?>) shadow.getClass().getMethod("getViews").invoke(shadow)) {
                if (view instanceof View && !others.contains(view) && ((View) view).isAttachedToWindow() && shows((View) view)) {
                    views.add((View) view);
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return views;
    }

    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            return true;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    // The view a person means: by id name in the top dialog, the screen, then the added windows; else by its text.
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        Activity top = current();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
            roots.addAll(windows(top));
        }
        for (boolean byText : new boolean[]{false, true}) {
            for (View root : roots) {
                View found = find(root, name, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String name, boolean byText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byText ? view instanceof TextView && name.contentEquals(((TextView) view).getText()) : name.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void tree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        boolean plain = view instanceof ViewGroup && !(view instanceof WebView) && idName(view) == null;
        if (!plain) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), plain ? indent : indent + "  ");
            }
        }
    }

    private static String describe(View view) {
        StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) {
            line.append(" #").append(id);
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            line.append(" (").append(((EditText) view).getHint()).append(")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        if (view instanceof WebView) {
            line.append(" ").append(((WebView) view).getUrl());
        }
        if (!view.isEnabled()) {
            line.append(" (disabled)");
        }
        return line.toString();
    }
}
