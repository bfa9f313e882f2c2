/*
 * Shows a dialog that can't be cancelled by back press and links a phone number in two steps.
 * sendVerificationCode sends the chosen area code and the typed number to the server. verifyCode
 * then sends the typed code. Editing either input clears the shared error line. A 60-second
 * countdown, started only after a successful send, keeps the send button disabled. The area-code
 * spinner writes into areaCode, which the next send reads. The optional OnAssociatePhoneListener
 * hears the verify step's outcome and a close through the close icon.
 */
package com.dropbox.mfsdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import app.api.ServerApi;
import response.ApiResponse;
import response.JsonResponseListener;
import util.LogUtil;
import util.ResUtil;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up in onCreate, so the view fields stay null until the dialog is first shown;
 * every handler and both request methods run only after that.
 */
public class AssociatePhoneDialog extends Dialog {
    private EditText phoneInput;
    private EditText verificationInput;
    private TextView sendCodeButton;
    private TextView confirmButton;
    private TextView errorText;
    private CountDownTimer countDownTimer;
    /**
     * Defaults to "886", matching the spinner's first entry. It is replaced on each spinner
     * selection and sent without a plus sign.
     */
    private String areaCode = "886";
    private String phoneNumber;
    /**
     * Null when either of the first two constructors is used; every call on it below is guarded by
     * a null check.
     */
    private OnAssociatePhoneListener listener;
    private Spinner areaCodeSpinner;

    public AssociatePhoneDialog(@NonNull Context context) {
        super(context);
    }

    public AssociatePhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AssociatePhoneDialog(@NonNull Context context, int themeResId, OnAssociatePhoneListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches can't close the dialog. In the shown code it closes only
        // through the close icon or after a successful verify.
        setCancelable(false);
        Resources res = getContext().getResources();
        String packageName = getContext().getPackageName();
        // The layout is found by name at runtime through getIdentifier. A missing resource yields
        // id 0 and inflation throws at runtime rather than failing the build.
        View view = LayoutInflater.from(getContext()).inflate(res.getIdentifier("mf_dialog_bind_phone", "layout", packageName), null);
        setContentView(view);
        // Each view id is also resolved by name through ResUtil. The fields set here are the ones
        // the click handlers and the two request methods use.
        ImageView closeButton = view.findViewById(ResUtil.getId(getContext(), "mf_dialog_close"));
        phoneInput = view.findViewById(ResUtil.getId(getContext(), "mf_et_phone"));
        verificationInput = view.findViewById(ResUtil.getId(getContext(), "mf_et_verification"));
        ImageView phoneClear = view.findViewById(ResUtil.getId(getContext(), "mf_clear_phone"));
        sendCodeButton = view.findViewById(ResUtil.getId(getContext(), "mf_send_code"));
        confirmButton = view.findViewById(ResUtil.getId(getContext(), "tv_confirm"));
        errorText = view.findViewById(ResUtil.getId(getContext(), "mf_error"));
        areaCodeSpinner = view.findViewById(ResUtil.getId(getContext(), "spinner"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        phoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        });
        //send phone number to get verification code
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        //verify code
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        // Editing either field clears the shared error line, so a server message from the last
        // attempt disappears as soon as the input changes.
        verificationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Counts down 60 s in 1 s ticks, and the label shows whole seconds left: 42,500 ms
        // remaining gives 42,500 / 1000 = 42, shown as "42s". It is built here but started only
        // after a successful send. onFinish restores the enabled state and the original label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(ResUtil.getString(getContext(), "mf_send_code"));
            }
        };

        // Six entries; the localized "other" label is last, at index 5.
        List<String> areaCodes = new ArrayList<>();
        areaCodes.add("+886");
        areaCodes.add("+852");
        areaCodes.add("+853");
        areaCodes.add("+65");
        areaCodes.add("+60");
        areaCodes.add(ResUtil.getString(getContext(), "mf_other"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), ResUtil.getLayout(getContext(), "mf_item_spinner"), areaCodes);
        areaCodeSpinner.setAdapter(adapter);
        areaCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 5 is the "other" entry, which carries no number, so areaCode becomes
                // empty. Other entries drop the plus sign, e.g. "+852" becomes "852". Adding or
                // reordering entries means this index must change with them.
                if (position == 5) {
                    areaCode = "";
                } else {
                    areaCode = areaCodes.get(position).replace("+", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Validates the number, disables the send button so repeat taps can't resend, and requests a
     * code. The button stays disabled only after a messageCode 10000 reply, where the countdown's
     * onFinish re-enables it; every other outcome re-enables it at once.
     */
    private void sendVerificationCode() {
        phoneNumber = phoneInput.getText().toString().trim();
        // An empty or all-space number shows an error and sends nothing, leaving the button
        // enabled.
        if (phoneNumber.isEmpty()) {
            errorText.setText(ResUtil.getString(getContext(), "mf_phone_empty_toast"));
            return;
        }
        errorText.setText("");
        sendCodeButton.setEnabled(false);
        ServerApi.sendCode(getContext(), areaCode, phoneNumber, new JsonResponseListener() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtil.error("response: ", response.get());
                ApiResponse result = null;
                // A parse failure or an empty body leaves result null: the button is re-enabled (a
                // parse failure also shows its error text) and the listener is not told.
                try {
                    result = JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setText("ParseError");
                    sendCodeButton.setEnabled(true);
                }
                if (result != null) {
                    // 10000 is the only messageCode treated as success. The server's message
                    // becomes a toast on success and the error text otherwise.
                    if (result.messageCode == 10000) {
                        countDownTimer.start();
                        Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                    } else {
                        errorText.setText(result.message);
                        sendCodeButton.setEnabled(true);
                    }
                } else {
                    sendCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                sendCodeButton.setEnabled(true);
                // A failure body, when present, is shown verbatim in the error line; otherwise a
                // fixed network message is shown.
                if (response.get() != null) {
                    errorText.setText(response.get());
                } else {
                    errorText.setText("Network error!");
                }
            }
        });
    }

    /**
     * Sends only the trimmed code, not the phone number or area code. Each outcome reaches the
     * listener: onSuccess followed by dismiss for 10000, and onFailed with the server message,
     * "Result null" or a network text otherwise. The confirm button is disabled while the request
     * runs and re-enabled in onFinish, not in each branch.
     */
    private void verifyCode() {
        String verificationCode = verificationInput.getText().toString().trim();
        if (verificationCode.isEmpty()) {
            errorText.setText(ResUtil.getString(getContext(), "mf_code_empty_toast"));
            return;
        }
        errorText.setText("");
        confirmButton.setEnabled(false);
        // Reads the field again instead of using verificationCode; both hold the same trimmed
        // text.
        ServerApi.associatePhone(getContext(), verificationInput.getText().toString().trim(), new JsonResponseListener() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                LogUtil.error("response: ", response.get());
                ApiResponse result = null;
                try {
                    result = JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setText("ParseError");
                }
                // Both a parse failure and a body that parses to null land here. Any "ParseError"
                // text set above is then overwritten by "Error".
                if (result == null) {
                    if (listener != null) {
                        listener.onFailed("Result null");
                    }
                    errorText.setText("Error");
                } else {
                    if (result.messageCode == 10000) {
                        // The listener is told before the toast and dismiss, so its onSuccess runs
                        // while the dialog is still showing.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        Toast.makeText(getContext(), result.message, Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        if (listener != null) {
                            listener.onFailed(result.message);
                        }
                        errorText.setText(result.message);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // The listener gets the same body shown in the error line, or the fixed "Network
                // error." text when there is no body.
                if (response.get() != null) {
                    errorText.setText(response.get());
                    if (listener != null) {
                        listener.onFailed(response.get());
                    }
                } else {
                    errorText.setText("Network error!");
                    if (listener != null) {
                        listener.onFailed("Network error.");
                    }
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                confirmButton.setEnabled(true);
            }
        });
    }

    /**
     * onFailed can fire several times as the user retries verification. onSuccess and onCancel are
     * each followed by dismiss.
     */
    public interface OnAssociatePhoneListener {
        void onSuccess();

        void onFailed(String message);

        void onCancel();
    }
}
