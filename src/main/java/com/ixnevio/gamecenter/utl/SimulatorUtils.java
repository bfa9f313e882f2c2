/*
 * Guesses whether the app runs on an emulator by combining five independent checks: missing
 * Bluetooth, a missing light sensor, build properties, CPU vendor strings from /proc/cpuinfo, and
 * known emulator pipe files. Any single positive check makes isSimulator return true.
 */
package com.ixnevio.gamecenter.utl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SimulatorUtils {

    public SimulatorUtils() {
    }

    /**
     * 是否模拟器
     */
    public static boolean isSimulator(Context context) {
        // Each check runs once here for logging and again in the return, where evaluation stops at
        // the first true result.
        System.out.println("notHasBlueTooth()-->" + notHasBlueTooth());
        System.out.println("notHasLightSensorManager()-->" + notHasLightSensorManager(context));
        System.out.println("isFeatures()-->" + isFeatures());
        System.out.println("checkIsNotRealPhone()-->" + checkIsNotRealPhone());
        System.out.println("checkPipes()-->" + checkPipes());
        return notHasBlueTooth() || notHasLightSensorManager(context) || isFeatures() || checkIsNotRealPhone() || checkPipes();
    }

    public static boolean notHasBlueTooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return true;
        } else if (TextUtils.isEmpty(bluetoothAdapter.getName())) {
            return true;
        }
        return false;
    }

    public static Boolean notHasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor == null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFeatures() {
        // A single match is enough; vbox and test-keys are searched in the lowercased fingerprint,
        // while the generic prefix is compared case-sensitively.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean checkIsNotRealPhone() {
        String cpuInfo = readCpuInfo();
        // Relies on readCpuInfo having lowercased the text; an empty string from a failed read
        // gives false.
        return cpuInfo.contains("intel") || cpuInfo.contains("amd");
    }

    public static String readCpuInfo() {
        String result = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            // Lines are appended with no separator between them, so a word split across two lines
            // could still match.
            StringBuffer sb = new StringBuffer();
            String line = "";
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            return sb.toString().toLowerCase(); //转换为小写 intel or amd
        } catch (IOException ex) {
        }
        // Reached only when the command cannot start or its output cannot be read, so callers get
        // an empty string rather than an exception.
        return result;
    }

    public static boolean checkPipes() {
        // Returns on the first path that exists and logs it at verbose level; the not-found
        // message uses info level.
        for (int i = 0; i < known_pipes.length; i++) {
            String pipes = known_pipes[i];
            File qemu_socket = new File(pipes);
            if (qemu_socket.exists()) {
                Log.v("Result:", "Find pipes!");
                return true;
            }
        }
        Log.i("Result:", "Not Find pipes!");
        return false;
    }

    /**
     * Read by checkPipes; the existence of either path counts as an emulator sign.
     */
    private static String known_pipes[] = {"/dev/socket/qemud", "/dev/qemu_pipe"};
}
