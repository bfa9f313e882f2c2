package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import loader.AssetReader;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The app's settings as the SDK reads them: device id, channel, manifest meta-data, texts and the
 * device's VPN state.
 */
public class ConfigUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The channel written in the assets' channel.txt, "0" when there is none.
     */
    public static String getChannel(Context context) {
        return AssetReader.readAsset(context, "channel.txt");
    }

    /**
     * The manifest's application meta-data value under name, or null when it is not set.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("ConfigUtil", e.getMessage());
            return null;
        }
    }

    /**
     * True when any of the packages is installed.
     */
    public static boolean isAppInstalled(Context context, List<String> packages) {
        for (String packageName : packages) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * True while a VPN tunnel interface (tun, ppp, pptp) is up.
     */
    public static boolean isVpnEnabled() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return false;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            LogUtil.error("ConfigUtil", e.getMessage());
        }
        return false;
    }

    public static String getString(Context context, String name) {
        return ResUtil.getString(context, name);
    }

    public static CharSequence getText(Context context, String name) {
        return context.getResources().getText(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * A configured message text (string resource) by name.
     */
    public static String getConfig(Context context, String name) {
        return ResUtil.getString(context, name);
    }
}
