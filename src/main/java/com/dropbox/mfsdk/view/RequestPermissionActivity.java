/*
 * Runs a runtime permission request in its own full-screen activity, with an empty frame as
 * content. It uses the permissions string array and the requestCode int, which defaults to 0, from
 * the intent that started it. The result goes to MF.onRequestPermissionsResult together with this
 * activity, and then the activity finishes.
 */
package com.dropbox.mfsdk.view;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.base.MF;

public class RequestPermissionActivity extends FragmentActivity {
    private void requestRuntimePermissions(String[] permissions,int requestCode) {
        requestPermissions(permissions, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout frameLayout=new FrameLayout(this);
		// Removes the frame's own background, so the frame draws nothing.
		frameLayout.setBackground(null);
		setContentView(frameLayout);
		requestRuntimePermissions(getIntent().getStringArrayExtra("permissions"),getIntent().getIntExtra("requestCode", 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MF.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }


}
