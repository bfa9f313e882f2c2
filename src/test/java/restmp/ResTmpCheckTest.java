package restmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResTmpCheckTest {
    @Test
    public void all() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        for (String[] p : new String[][]{{"MFTranslucentTheme", null}, {"AppTheme", null}, {"CustomDialog", null}, {"PickMediaTheme", null}}) {
            int theme = app.getResources().getIdentifier(p[0], "style", pkg);
            assertTrue(p[0], theme != 0);
            android.app.Activity ctx = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get(); ctx.setTheme(theme);
            for (Field f : com.ixnevio.gamecenter.R.layout.class.getFields()) {
                if (f.getName().startsWith("abc_") || f.getName().startsWith("notification_") || f.getName().startsWith("custom_dialog") || f.getName().startsWith("select_dialog") || f.getName().startsWith("support_simple")) continue;
                View v = LayoutInflater.from(ctx).inflate(f.getInt(null), new FrameLayout(ctx), false);
                assertNotNull(f.getName(), v);
                if (p[0].equals("AppTheme")) System.out.println("layout ok " + f.getName() + " " + v.getClass().getSimpleName());
            }
        }
        for (Field f : com.ixnevio.gamecenter.R.drawable.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("notification") || f.getName().startsWith("common_") || f.getName().startsWith("googleg")) continue;
            Drawable d = app.getResources().getDrawable(f.getInt(null), app.getTheme());
            assertNotNull(f.getName(), d);
        }
        Drawable anim = app.getResources().getDrawable(app.getResources().getIdentifier("ixnevio_progressdialog_anim", "anim", pkg), app.getTheme());
        assertTrue(anim instanceof AnimationDrawable);
        assertEquals(3, app.getResources().getStringArray(app.getResources().getIdentifier("ixnevio_goods", "array", pkg)).length);
        ApplicationInfo ai = app.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        System.out.println("meta " + ai.metaData + " fb=" + ai.metaData.getString("com.facebook.sdk.ApplicationId") + " page=" + ai.metaData.getString("com.facebook.PAGE_ID") + " id=" + ai.metaData.get("ixnevio.app_id") + " debug=" + ai.metaData.get("ixnevio.debug"));
        File f = new File(app.getFilesDir(), "x.txt");
        f.createNewFile();
        Uri u = FileProvider.getUriForFile(app, "com.ixnevio.gamecenter.fileprovider", f);
        System.out.println("uri " + u);
        String s = app.getString(app.getResources().getIdentifier("mf_policy_lucy", "string", pkg));
        assertEquals("Rules of Conduct", s.substring(60, 76));
        for (String a : new String[]{"payway.txt", "channel.txt", "text1"}) app.getAssets().open(a).close();
        System.out.println("channel " + com.ixnevio.gamecenter.utl.FileOperationUtil.getChannelInfo(app) + " payway " + loader.AssetReader.readAsset(app, "payway.txt"));
        System.out.println("pm activities " + app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS).activities.length);
        org.robolectric.android.controller.ActivityController<com.example.udppushtest2.MainActivity> c = org.robolectric.Robolectric.buildActivity(com.example.udppushtest2.MainActivity.class).setup();
        assertEquals("Start", ((Button) c.get().findViewById(com.example.udppushtest2.R.id.demo_start_button)).getText().toString());
        org.robolectric.Robolectric.buildActivity(com.dropbox.mfsdk.view.PickMediaActivity.class).setup();
        com.ixnevio.gamecenter.GameCenterActivity g = org.robolectric.Robolectric.buildActivity(com.ixnevio.gamecenter.GameCenterActivity.class).setup().get();
        for (String id : new String[]{"dynamicupdatezip","updatedownzip","dynamicupdate","updatedown","server","login","quickLogin","accountcenter","payment","entergame","maintainNotice","udppush"})
            System.out.println("button " + id + " = " + ((Button) g.findViewById(app.getResources().getIdentifier(id, "id", pkg))).getText());
        com.ixnevio.gamecenter.utl.DialogManager.showDialog(g, "t", "m", "y", null, "n", null);
        com.ixnevio.gamecenter.utl.DialogManager.dialogDismiss();
        com.ixnevio.gamecenter.utl.DialogManager.showProgress(g, "wait", true, true);
        com.ixnevio.gamecenter.utl.DialogManager.dismiss();
        com.dropbox.mfsdk.view.LoadingDialog.create(g).show();
    }
}
