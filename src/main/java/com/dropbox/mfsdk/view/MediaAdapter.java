/*
 * Feeds a RecyclerView of DownloadTask items, using each item's status as its view type: status 0
 * gets a camera tile and status 1 a media tile with a thumbnail, a text label and a checkbox.
 * getItemCount reports 0 while items is null, and setItems only swaps the list reference, so
 * refreshing the adapter is left to the caller. Both tile kinds are forced to a square of
 * thumbSize pixels. Each tap is passed to the OnMediaClickListener together with the previously
 * tapped position, which the adapter keeps in selectedPosition.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.DownloadTask;

import java.io.IOException;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DownloadTask> items;
    /**
     * Position of the last media tile tapped, or -1 when none is remembered; a camera tap resets
     * it to -1.
     */
    private int selectedPosition = -1;
    private OnMediaClickListener listener;
    private int thumbSize;

    public MediaAdapter(Context context, int thumbSize, OnMediaClickListener listener) {
        this.context = context;
        this.thumbSize = thumbSize;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The status doubles as the view type and must match the cases in onCreateViewHolder: 0
        // for the camera tile, 1 for a media tile.
        return items.get(position).getStatus();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0:
                CameraViewHolder cameraViewHolder = (CameraViewHolder) holder;
                cameraViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera tile reports position 0 and no Uri, along with the previously
                        // remembered position, and then forgets that position.
                        listener.onItemSelected(0, selectedPosition, null);

                        selectedPosition = -1;
                    }
                });
                applyThumbSize(holder.itemView);
                break;
            default:
                final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
                if (items.get(position).getFileName() != null) {
                    // The file name goes into the label held as duration; INVISIBLE rather than
                    // GONE keeps the label's space when there is no name.
                    mediaHolder.duration.setText(items.get(position).getFileName());
                    mediaHolder.duration.setVisibility(View.VISIBLE);
                } else {
                    mediaHolder.duration.setVisibility(View.INVISIBLE);
                }
                try {
                    // From API 30 the content resolver loads a 400x400 thumbnail directly from the
                    // item's Uri, which can throw the IOException caught below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        mediaHolder.thumbnail.setImageBitmap(context.getContentResolver().loadThumbnail(items.get(position).getFileUri(),
                                new Size(400, 400), null));
                    } else {
                        // Older versions use the legacy MediaStore calls keyed by a numeric id,
                        // here the task id; progress 1 selects the image table and any other value
                        // the video table.
                        if (items.get(position).getProgress() == 1) {
                            mediaHolder.thumbnail.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), items.get(position).getTaskId(),
                                    MediaStore.Images.Thumbnails.MICRO_KIND, null));
                        } else {
                            mediaHolder.thumbnail.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), items.get(position).getTaskId(),
                                    MediaStore.Video.Thumbnails.MICRO_KIND, null));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the bitmap on failure keeps a recycled tile from still showing
                    // another row's thumbnail.
                    mediaHolder.thumbnail.setImageBitmap(null);
                }
                mediaHolder.checkBox.setChecked(items.get(position).isFinished());
                mediaHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox flips to the opposite of isFinished, but the item is not
                        // changed here, so a later rebind shows isFinished again unless the
                        // listener updates the item.
                        if (items.get(position).isFinished()) {
                            mediaHolder.checkBox.setChecked(false);
                        } else {
                            mediaHolder.checkBox.setChecked(true);
                        }
                        // position is the value captured when this tile was bound; tapping row 3
                        // and then row 5 delivers (5, 3, uri of row 5).
                        listener.onItemSelected(position, selectedPosition, items.get(position).getFileUri());
                        selectedPosition = position;
                    }
                });
                applyThumbSize(holder.itemView);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                // Inflating with a null parent drops the root's XML layout params, which is why
                // applyThumbSize may find none and must create them.
                View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media_camera", "layout", context.getPackageName()), null);
                return new CameraViewHolder(view);
            }

            case 1: {
                View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media", "layout", context.getPackageName()), null);
                return new MediaViewHolder(view);
            }
        }

        return new MediaViewHolder(null);
    }

    public void setItems(List<DownloadTask> items) {
        this.items = items;
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(View view) {
            super(view);
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView duration;
        private CheckBox checkBox;
        private FrameLayout clickArea;

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(context.getResources().getIdentifier("mf_item_media_image", "id", context.getPackageName()));
            duration = view.findViewById(context.getResources().getIdentifier("mf_item_media_duration", "id", context.getPackageName()));
            checkBox = view.findViewById(context.getResources().getIdentifier("mf_item_media_checkbox", "id", context.getPackageName()));
            clickArea = view.findViewById(context.getResources().getIdentifier("mf_item_media_click", "id", context.getPackageName()));
        }
    }

    /**
     * Makes the tile a thumbSize square, creating params when the view has none yet or resizing
     * existing ones; thumbSize 240 gives a 240x240 tile.
     */
    private void applyThumbSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(thumbSize, thumbSize);
        } else {
            params.width = thumbSize;
            params.height = thumbSize;
        }
        view.setLayoutParams(params);
    }

    public interface OnMediaClickListener {
        /**
         * position is the tapped row (0 for the camera tile), selectedPosition the previously
         * remembered row or -1, and uri the item's file Uri or null for the camera.
         */
        void onItemSelected(int position, int selectedPosition, Uri uri);
    }
}
