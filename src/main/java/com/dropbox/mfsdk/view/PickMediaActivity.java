/*
 * Lets the user pick one media item from a four-column grid and returns its Uri as the activity
 * result. onCreate shows a progress dialog, starts a MediaLoader with id 1 through LoaderManager
 * and builds the views. onLoadFinished stores the list, hands it to the adapter and closes the
 * progress dialog. Item taps toggle the finished flag on the DownloadTask entries, which serves as
 * the selection mark, and keep selectedUri and the confirm button's visibility in step.
 * returnResult finishes with RESULT_OK only when a Uri is selected.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import loader.MediaLoader;
import app.model.DownloadTask;

import util.ConfigUtil;
import util.LogUtil;

import java.util.List;

public class PickMediaActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<DownloadTask>> {

    private Button confirmButton;
    private MediaAdapter adapter;
    private ProgressDialog progressDialog;
    private List<DownloadTask> mediaList;
    private Uri selectedUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9002 with RESULT_OK also ends in returnResult, which sends back the
        // currently selected Uri.
        if (requestCode == 9002) {
            if (resultCode == RESULT_OK) {
                LogUtil.info("PickMedia", "chosen:" + selectedUri);
               returnResult();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        getLoaderManager().initLoader(1, null, this);
        initViews();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        LogUtil.debug("PickMediaActivity", "onLoaderReset");
    }

    private void returnResult() {
        if (selectedUri != null) {
            Intent intent = new Intent();
            intent.setData(selectedUri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, ConfigUtil.getString(this, "mf_media_pick_alert"), Toast.LENGTH_SHORT).show();
        }
    }
    private void initViews() {
        int id = getResources().getIdentifier("back", "id", getPackageName());
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               returnResult();
            }
        });
        RecyclerView recycler = findViewById(getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        // Four columns, each a quarter of the screen width, so a 1080 px wide screen gives 270 px
        // cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recycler.setLayoutManager(gridLayoutManager);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        adapter = new MediaAdapter(this, metric.widthPixels / 4, selectListener);
        recycler.setAdapter(adapter);
    }

    /**
     * Assigned as a field initializer, so it exists before onCreate passes it to the adapter in
     * initViews.
     */
    private MediaAdapter.OnMediaClickListener selectListener = new MediaAdapter.OnMediaClickListener() {
        @Override
        public void onItemSelected(int currPosition, int prePosition, Uri uri) {
            // Tapping the selected item again clears it, while tapping another item marks it and
            // clears the previous one. This reads mediaList, which is set in onLoadFinished.
            if (mediaList.get(currPosition).isFinished()) {
                mediaList.get(currPosition).setFinished(false);
                selectedUri = null;
            } else {
                mediaList.get(currPosition).setFinished(true);
                selectedUri = uri;
                clearPreviousSelection(currPosition, prePosition);
            }
            LogUtil.info("PickMedia", "chosen:" + selectedUri);
            // The confirm button is visible exactly when an item is selected.
            if (selectedUri == null) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private void clearPreviousSelection(int currPosition, int prePosition) {
        // -1 means there was no earlier selection; the same position is skipped because its flag
        // was just set.
        if (prePosition != -1 && currPosition != prePosition) {
            mediaList.get(prePosition).setFinished(false);
            adapter.notifyItemChanged(prePosition);
        }
    }

    @Override
    public MediaLoader onCreateLoader(int id, Bundle args) {
        LogUtil.debug("PickMediaActivity", "onLoaderReset");
        return new MediaLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<DownloadTask>> loader, List<DownloadTask> objectList) {
        LogUtil.info("PickMediaActivity", "deliverResult  size : " + (objectList == null ? 0 : objectList.size()));
        // This is the same list that is passed to the adapter below; the selection listener reads
        // and writes its entries.
        mediaList = objectList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(objectList);
                adapter.notifyDataSetChanged();
                // Closes the progress dialog that onCreate opened once loaded items arrive.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
