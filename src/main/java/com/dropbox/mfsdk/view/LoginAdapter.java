/*
 * Renders a list of login-method keys as button rows. Each key picks the row's logo, label,
 * background and text color, and for one key the configured theme also picks them. The layout and
 * view ids are found by resource name at runtime, so the host resources must define those names.
 * Taps are reported by position to a single listener set from outside. The constructor keeps the
 * caller's list reference without copying it, so the owner's list is what rows are read from on
 * every bind.
 */
package com.dropbox.mfsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.GlobalConfig;
import platform.PlatformType;
import util.ResUtil;

import java.util.List;

public class LoginAdapter extends RecyclerView.Adapter<LoginAdapter.LoginViewHolder> {

    /**
     * Expected keys are "morefun", "google", "facebook" and "playgame". Any other key gets no
     * styling in onBindViewHolder.
     */
    private List<String> loginTypes;

    private Context context;

    public LoginAdapter(Context context, List<String> loginTypes) {
        this.loginTypes = loginTypes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows and binds nothing.
        return loginTypes == null ? 0 : loginTypes.size();
    }

    @NonNull
    @Override
    public LoginViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Resolved by name on every call; if "item_login" is not defined, getIdentifier gives 0
        // and inflate throws.
        @SuppressLint("DiscouragedApi")
        int layoutId = context.getResources().getIdentifier("item_login", "layout", context.getPackageName());
        @SuppressLint("InflateParams")
        View itemView = LayoutInflater.from(context).inflate(layoutId, null);
        return new LoginViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull LoginViewHolder holder, int position) {
        String type = loginTypes.get(position);
        switch (type){
            case "morefun":
                // For this key, the logo and label depend on app.model.GlobalConfig.theme. The hms
                // and lky platform strings each pick their own pair, and any other theme uses
                // logo_mf with mf_morefun_login. The orange background and white text apply to all
                // three.
                if(GlobalConfig.theme.equals(PlatformType.hms.string())){
                    holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_member"));
                    holder.contentText.setText(ResUtil.getString(context, "mf_member_login"));
                } else if(GlobalConfig.theme.equals(PlatformType.lky.string())){
                    holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_billion"));
                    holder.contentText.setText(ResUtil.getString(context, "mf_billion_login"));
                } else {
                    holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_mf"));
                    holder.contentText.setText(ResUtil.getString(context, "mf_morefun_login"));
                }
                holder.rootLayout.setBackground(ResUtil.getDrawable(context, "login_bg_orange_button"));
                holder.contentText.setTextColor(ResUtil.getColor(context, "white"));

                break;
            case "google":
                holder.rootLayout.setBackground(ResUtil.getDrawable(context, "login_bg_white_button"));
                holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_google"));
                holder.contentText.setText(ResUtil.getString(context, "mf_google_login"));
                holder.contentText.setTextColor(ResUtil.getColor(context, "text_black"));
                break;
            case "facebook":
                holder.rootLayout.setBackground(ResUtil.getDrawable(context, "login_bg_blue_button"));
                holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_fb"));
                holder.contentText.setText(ResUtil.getString(context, "mf_facebook_login"));
                holder.contentText.setTextColor(ResUtil.getColor(context, "white"));
                break;
            case "playgame":
                holder.rootLayout.setBackground(ResUtil.getDrawable(context, "login_bg_white_button"));
                holder.logoView.setImageDrawable(ResUtil.getDrawable(context, "logo_play_game"));
                // Fallback label used when app.api.GlobalConfig.playerName is empty. That is a
                // different GlobalConfig class from the imported one that supplies theme.
                String playerName = "Play Games";
                if(!app.api.GlobalConfig.playerName.isEmpty()){
                    playerName = app.api.GlobalConfig.playerName;
                }
                // mf_game_login must hold a format specifier for the name, such as "%s". With
                // playerName "PlayerOne" and "%s" the label reads with PlayerOne in its place.
                // Without a specifier, String.format drops the extra argument.
                holder.contentText.setText(String.format(ResUtil.getString(context, "mf_game_login"), playerName));
                holder.contentText.setTextSize(14);
                holder.contentText.setTextColor(ResUtil.getColor(context, "text_black"));
                break;
            default:
                break;
        }
        // A new listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    // The position is read at tap time rather than captured at bind time, since
                    // the row may have moved since it was bound.
                    int pos = holder.getAdapterPosition();
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    /**
     * An inner class so it can use the adapter's context for id lookups. Each field is null if the
     * inflated row has no view with that id.
     */
    class LoginViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;

        private ImageView logoView;

        private TextView contentText;

        public LoginViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootLayout = itemView.findViewById(context.getResources().getIdentifier("item_root", "id", context.getPackageName()));
            this.logoView = itemView.findViewById(context.getResources().getIdentifier("item_login_logo", "id", context.getPackageName()));
            this.contentText = itemView.findViewById(context.getResources().getIdentifier("item_login_content", "id", context.getPackageName()));
        }
    }

    /**
     * Optional; while it is null, taps on rows are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{

        void onItemClick(int pos);

    }
}
