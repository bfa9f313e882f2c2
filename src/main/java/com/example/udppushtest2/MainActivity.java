/*
 * Demo screen whose single button starts OnlineService, passing as intent extras a server address
 * and port read from string resources, a fixed user name, this activity's class name and the
 * command START.
 */
package com.example.udppushtest2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnevio.android.service.OnlineService;

public class MainActivity extends Activity {
    private Button startBtn;

    MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;

        startBtn = findViewById(R.id.demo_start_button);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ip and port strings are looked up by name; a missing name yields id 0, and
                // getString then throws Resources.NotFoundException.
                start(getString(getResources().getIdentifier("push_server_ip", "string", getPackageName())), getString(getResources().getIdentifier("push_server_port", "string", getPackageName())), "123456789", "com.example.udppushtest2.MainActivity");
            }
        });
    }

    protected void start(String ip, String port, String userName, String activityName) {
        Intent intent = new Intent(MainActivity.this, OnlineService.class);
        intent.putExtra("serverIp", ip);
        intent.putExtra("serverPort", port);
        intent.putExtra("userName", userName);
        intent.putExtra("path_activity", activityName);
        intent.putExtra("CMD", "START");
        // mainActivity is this same instance, set in onCreate.
        mainActivity.startService(intent);
    }
}
