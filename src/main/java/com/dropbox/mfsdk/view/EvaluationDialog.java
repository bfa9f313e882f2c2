/*
 * Shows a rating dialog that cannot be cancelled, with an optional title, body and button text,
 * and routes the result by star count. onCreate resolves the view ids by name, fills in the texts
 * and makes this dialog the click handler for both buttons. The rating bar listener keeps the
 * rating field current. On evaluate, a rating of exactly 5 goes to MF.evaluateByCore and anything
 * lower goes to MF.openFeedback, and then the listener receives the rating. Close only dismisses
 * the dialog and reports a cancel.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import util.DensityUtil;

public class EvaluationDialog extends Dialog implements View.OnClickListener {
    private String subtitle, title, content,confirmText;
    private int evaluateButtonId, closeButtonId;
    private int titleViewId, contentViewId, ratingBarId;
    /**
     * Starts at 5 to match the bar's initial setRating(5), so pressing evaluate without touching
     * the bar counts as a 5-star rating.
     */
    private float rating=5;
    private OnEvaluationDialogClickListener listener;
    public EvaluationDialog(Context context, String subtitle, String title, String content, String confirmText, OnEvaluationDialogClickListener listener) {
        // The theme is the style named CustomDialog, looked up in the host package at runtime.
        this(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()), subtitle, title, content , confirmText, listener);
    }

    private EvaluationDialog(Context context, int theme, String subtitle, String title, String content, String confirmText, OnEvaluationDialogClickListener listener) {
        super(context, theme);
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.listener = listener;
        this.confirmText = confirmText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == evaluateButtonId) {
            // The comparison is exact: 4.5 or 4 stars both go to feedback, and only a full 5.0
            // takes the first branch.
            if(rating==5.0){
                MF.evaluateByCore(v.getContext());
            }else{
                MF.openFeedback(v.getContext());
            }
            // Here the listener is notified before dismiss, whereas the close branch dismisses
            // first and then calls onCancel.
            if (listener != null) listener.onEvaluat(rating);
            dismiss();
        } else if (v.getId() == closeButtonId) {
            dismiss();
            if (listener != null) listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        View contentView = LayoutInflater.from(getContext()).inflate(res.getIdentifier("dialog_evaluation", "layout", packageName), null);
        setContentView(contentView);
        // Back presses and touches outside do not close the dialog; only the two buttons do.
        setCancelable(false);

        Window mWindow=getWindow(); //窗口相关类，是一个抽象类
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // Only the width is set, to 280 dp converted to pixels; the height keeps whatever the
        // window attributes already held.
        params.width= DensityUtil.dpToPx(getContext(), 280.0F);//设置宽度
        mWindow.setAttributes(params);

        // The ids are kept in fields so that onClick can compare a clicked view's id against them.
        evaluateButtonId = res.getIdentifier("btn_evaluat", "id", packageName);
        closeButtonId = res.getIdentifier("btn_close", "id", packageName);
        titleViewId = res.getIdentifier("tv_title", "id", packageName);
        contentViewId = res.getIdentifier("tv_content", "id", packageName);
        ratingBarId=res.getIdentifier("rating_bar","id", packageName);

        TextView titleTextView = findViewById(titleViewId);
        // A null or empty title leaves the layout's own text in place; the same holds for content
        // and confirmText below.
        if (title != null && !TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        TextView contentTextView = findViewById(contentViewId);
        if (content != null && !TextUtils.isEmpty(content)) {
            contentTextView.setText(content);
        }

        Button confirmBtn = findViewById(evaluateButtonId);
        if (confirmText != null && !TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }
        Button closeBtn = findViewById(closeButtonId);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);


        RatingBar ratingBar=(RatingBar)findViewById(ratingBarId);
        ratingBar.setRating(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                // Stores every change, so onClick reads the latest value.
                rating=value;
                Log.d("RATING",String.valueOf(value));
            }
        });



    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
