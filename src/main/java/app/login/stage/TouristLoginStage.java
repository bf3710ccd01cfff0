/*
 * Guest login stage. It fills the name field with the most recently used account from the local
 * user database and logs in with the password stored for that name. A dropdown lets the user pick
 * or delete other saved accounts. The stage also builds a row of icons for the enabled third-party
 * platforms, and each icon opens the switch-reminder stage with its platform name. The stage and
 * its inner adapter share the dropdown popup, the last looked-up account type and the database. A
 * successful login saves the session and the account, then finishes the activity. A failure shows
 * the error, and a wrong name or password also moves to the account login after a delay.
 */
package app.login.stage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetix.engine.thirdplatform.ThirdPlatform;
import com.garnetix.network.NetworkCode;
import com.garnetix.ui.origin.OriginalLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.SdkCore;
import app.auth.Logger;
import app.auth.ResourceUtil;
import app.auth.UserDatabase;
import app.net.LoginTask;

public class TouristLoginStage extends BaseLoginStage {
    public BaseLoginStage previousStage;
    public UserDatabase accountStore;
    /**
     * Looked up again from the store on each login attempt for the name in the field. A null or
     * empty value stops the attempt.
     */
    public String guestPassword;
    public EditText usernameEdit;
    public Button loginButton;
    public ImageView clearButton;
    public ImageView userLogo;
    public DropdownAdapter dropdownAdapter;
    /**
     * Written by restoreLastUsername, by row rendering and by row selection, so it holds whichever
     * lookup ran last.
     */
    public String accountType;
    /**
     * Null until the first toggle that finds saved accounts. It is set back to null whenever the
     * popup is dismissed, so each reopening after a dismissal builds a new popup.
     */
    public PopupWindow dropdownWindow;
    /**
     * Copied into previousStage at the start of each onCreateView.
     */
    public TouristLoginStage parentStage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreviousStage(parentStage);
        Context context= SdkCore.getInstance().getContext();
        View view = inflater.inflate(ResourceUtil.getLayoutId(context,"garnetix_fragment_tourist_login"), null);
        // Records this stage's name string in SdkCore while the view is being created.
        SdkCore.getInstance().setCurrentStage("TouristLoginStage");
        int garnetixImageId= ResourceUtil.getViewId(context,"touristlogin_garnetix_login");
        int garnetixIconId=ResourceUtil.getDrawableId(context,"garnetix_icon_red");
        ImageView garnetixLoginImageView = (ImageView) view.findViewById(garnetixImageId);
        garnetixLoginImageView.setImageResource(garnetixIconId);

        // Tapping the icon leaves the guest flow for the account login stage.
        garnetixLoginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showAccountLogin();
            }
        });

        //Back
        int returnBtnId=ResourceUtil.getViewId(context,"tourist_return_btn");
        View returnButton = view.findViewById(returnBtnId);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TouristLoginStage.this.onBackPressed();

            }
        });

        accountStore=SdkCore.getInstance().getUserDatabase();

        //Find widgets
        int usernameEditId= ResourceUtil.getViewId(context,"touris_login_username_edittext");
        int loginButtonId= ResourceUtil.getViewId(context,"garnetix_fragment_tourist_login");
        int clearId=ResourceUtil.getViewId(context,"tourist_login_username_clear");
        int userLogoId=ResourceUtil.getViewId(context,"login_userlogo");
        usernameEdit = (EditText) view.findViewById(usernameEditId);
        loginButton = (Button) view.findViewById(loginButtonId);
        clearButton = (ImageView) view.findViewById(clearId);
        userLogo = (ImageView) view.findViewById(userLogoId);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAsGuest();
            }
        });

        // This button opens or closes the saved-account dropdown; it does not clear the field.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropdown();
            }
        });

        // The field is filled first, because buildDropdown later filters out whatever name the
        // field holds.
        restoreLastUsername();
        loadThirdPlatforms(view);
        updateClearButton();

        return view;
    }

    public void setPreviousStage(BaseLoginStage previousStage) {
        this.previousStage = previousStage;
    }

    public final void loginAsGuest() {
        final String guestAccount = usernameEdit.getText().toString();
        // The password comes from the local store, not from the screen. If the store has nothing
        // for the typed name, only a warning is logged and no request is sent.
        guestPassword = accountStore.getPassword(guestAccount);

        if (TextUtils.isEmpty(guestPassword)) {
            Logger.warn("TouristLoginStage", "游客密码为空");
            return;
        }

        LoginTask loginTask = new LoginTask(guestAccount, guestPassword) {
            @Override
            public void onLoginSuccess(final String username,String password,final String userId,final String displayName,String loginToken,String userType,final String extraData) {
                SdkCore.getInstance().dismissLoading();
                SdkCore.getInstance().saveLoginInfo(username, password, userId, displayName, loginToken, userType,extraData);
                // The login type string is recorded before the session info, and guest mode is set
                // to false, as on the registration path.
                SdkCore.getInstance().setLoginType("GUEST_LOGIN");
                SdkCore.getInstance().setSessionInfo(userId, loginToken);
                SdkCore.getInstance().setGuestMode(Boolean.FALSE);
                SdkCore.getInstance().runAsync(new Runnable() {
                    @Override
                    public void run() {
                        accountStore.saveUser(username,password,userId,displayName, loginToken,userType, System.currentTimeMillis(), 1);
                    }
                });
                // Passing false closes the loading indicator and the activity without posting
                // login or upgrade events.
                finishStage(false);
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                SdkCore.getInstance().dismissLoading();
                // After 500 ms, USERNAME_PASSWORD_ERROR switches to the Garnetix login. The error is
                // shown immediately, and the activity check covers detaching during the delay.
                SdkCore.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == NetworkCode.USERNAME_PASSWORD_ERROR && getActivity() != null) {
                            ((OriginalLoginActivity)getActivity()).showAccountLogin();
                        }
                    }
                }, 500L);
                TouristLoginStage.this.showError(errorMessage);
            }
        };

        // The task shows its own progress dialog. Both callbacks also call dismissLoading, and the
        // failure path's showError closes the host's progress dialog.
        loginTask.enableProgressDialog(true);
        loginTask.connect();
    }

    /**
     * 外框下拉按钮的单击事件
     */
    public void toggleDropdown() {
        // When a popup exists, the button only toggles it. A new popup is built only when the
        // field is null, which is the case after every dismissal.
        if (dropdownWindow != null) {
            if (!dropdownWindow.isShowing()) {
                dropdownWindow.showAsDropDown(usernameEdit);
            } else {
                dropdownWindow.dismiss();
            }
        } else {
            // With no saved accounts, a tip toast appears instead of an empty popup.
            if (accountStore.getAllUsernames().length > 0) {
                buildDropdown(accountStore.getAllUsernames());
                // A newly built popup is not showing yet, so this branch shows it.
                if (!dropdownWindow.isShowing()) {
                    dropdownWindow.showAsDropDown(usernameEdit);
                } else {
                    dropdownWindow.dismiss();
                }
            } else {
                int clearTipId =ResourceUtil.getStringId(SdkCore.getInstance().getContext(),"garnetix_login_clear_tip");
                Toast.makeText(getActivity(), clearTipId, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The store taken in onCreateView is closed each time the stage stops.
        accountStore.closeDatabase();
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed does nothing. finishStage(true) then posts the login and upgrade
        // events before closing the activity.
        super.onBackPressed();
        finishStage(true);
    }

    /**
     * Builds the popup over every stored name except the one in the field. For example, stored
     * names a, b and c with b typed give the rows a and c. If every stored name equals the typed
     * one, the list is empty.
     */
    public final void buildDropdown(String[] usernames) {
        List<HashMap<String, Object>> data = new ArrayList<>();
        usernames = accountStore.getAllUsernames();
        for (int i = 0; i < usernames.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            if (!usernames[i].equals(usernameEdit.getText().toString())) {
                item.put("name", usernames[i]);
                data.add(item);
            }
        }

        Context context=SdkCore.getInstance().getContext();
        int dropdownId=ResourceUtil.getLayoutId(context,"garnetix_fragment_pulldown");
        int dropdownTextId=ResourceUtil.getViewId(context,"dropdown_textview");
        int dropdownDeleteId=ResourceUtil.getViewId(context,"dropdown_delete");
        int whiteId=ResourceUtil.getDrawableId(context,"white");
        dropdownAdapter = new DropdownAdapter(getActivity(), data,dropdownId,
                new String[]{"name","drawable"}, new int[]{dropdownTextId,dropdownDeleteId});

        ListView listView = new ListView(getActivity());
        listView.setAdapter(dropdownAdapter);

        // The width is the edit box's width at build time, which is 0 before layout.
        dropdownWindow = new PopupWindow(listView, usernameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dropdownWindow.setFocusable(true);
        // Together with the background drawable, the outside-touchable setting lets a tap outside
        // the popup close it.
        dropdownWindow.setOutsideTouchable(true);
        Drawable d=getResources().getDrawable(whiteId);
        dropdownWindow.setBackgroundDrawable(d);
        // Setting the field to null on dismiss is what makes toggleDropdown rebuild the list, so
        // deleted names and a changed name field show up next time.
        dropdownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropdownWindow = null;
            }
        });
    }

    public final void restoreLastUsername() {
        // The field gets the most recent stored name, and its type is looked up. The logo changes
        // only when that name is not empty.
        final String username = accountStore.getLatestUsername();
        usernameEdit.setText(username);
        accountType=accountStore.getUserType(username);
        if(!TextUtils.isEmpty(username)){
            updateUserLogo(accountType);
        }
    }

    public final void updateClearButton() {
        // For example, one saved account hides the button, and INVISIBLE keeps its space in the
        // layout. Two or more accounts show it.
        boolean enabled = accountStore.getAllUsernames().length > 1;
        clearButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Calls equals on userType, so a null type throws here.
     */
    public final void updateUserLogo(String userType) {
        Context context=SdkCore.getInstance().getContext();
        // Only "garnetix" gets the Garnetix icon. Any other type gets the guest icon.
        if (userType.equals("garnetix")) {
            userLogo.setBackgroundResource(ResourceUtil.getDrawableId(context,"garnetix_icon_s"));
        } else {
            userLogo.setBackgroundResource(ResourceUtil.getDrawableId(context,"guest_icon_red"));
        }
    }
    /**
     * Adapter over the filtered name list. Each row shows the name, a type logo, and a delete
     * button for Garnetix accounts.
     */
    public class DropdownAdapter extends SimpleAdapter {

        /**
         * The same list that was given to SimpleAdapter. getCount and every row handler read names
         * from it by position.
         */
        public List<HashMap<String, Object>> items;

        public DropdownAdapter(Context context, List<HashMap<String, Object>> data, int resource,
                               String[] from, int[] to) {
            super(context, data, resource, from, to);
            items = data;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map, and the handlers index items
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DropdownViewHolder holder;
            View rowView;
            Context context=SdkCore.getInstance().getContext();
            // Rows are reused through the holder stored as the view's tag. Each reuse rebinds the
            // text, the logo, the delete button's visibility and every listener for the new
            // position.
            if (convertView == null) {
                holder = new DropdownViewHolder();
                int dropdownId=ResourceUtil.getLayoutId(context,"garnetix_fragment_pulldown");
                int dropTextId=ResourceUtil.getViewId(context,"dropdown_textview");
                int dropBtnId=ResourceUtil.getViewId(context,"dropdown_delete");
                int dropLogoId=ResourceUtil.getViewId(context,"dropdown_userlogo");
                rowView = LayoutInflater.from(getActivity()).inflate(dropdownId, null);
                holder.deleteButton = (ImageButton) rowView.findViewById(dropBtnId);
                holder.dropdownText = (TextView) rowView.findViewById(dropTextId);
                holder.dropdownLogo = (ImageView) rowView.findViewById(dropLogoId);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (DropdownViewHolder) rowView.getTag();
            }

            // Rendering a row also overwrites the stage's accountType with that row's type.
            accountType=accountStore.getUserType(items.get(position).get("name").toString());
            // Only the "garnetix" type gets the delete button. Rows of every other type hide it
            // with GONE.
            if(accountType.equals("garnetix")){
                int logoId=ResourceUtil.getDrawableId(context,"garnetix_icon_s");
                holder.dropdownLogo.setBackgroundResource(logoId);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }else{
                int logoId=ResourceUtil.getDrawableId(context,"guest_icon_red");
                holder.dropdownLogo.setBackgroundResource(logoId);
                holder.deleteButton.setVisibility(View.GONE);
            }

            holder.dropdownText.setText(items.get(position).get("name")
                    .toString());

            // The name is picked on the first touch event, and the event is consumed, so taps on
            // the text do not reach the row's click listener.
            holder.dropdownText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    usernameEdit.setText((String) items.get(position).get("name"));
                    accountType=accountStore.getUserType((String) items.get(position).get("name"));
                    updateUserLogo(accountType);
                    if (dropdownWindow != null) {
                        dropdownWindow.dismiss();
                    }
                    return true;
                }
            });

            // After the delete, dismiss runs the listener that nulls dropdownWindow. buildDropdown
            // then makes a new popup and shows it again if any names remain. With none left, the
            // popup stays closed.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] usernames;
                    if (accountStore.getAllUsernames().length > 0) {
                        accountStore.deleteByUsername((String) items.get(position).get("name"));
                        dropdownWindow.dismiss();
                    }
                    // 刷新
                    usernames = accountStore.getAllUsernames();
                    if (usernames.length > 0) {
                        buildDropdown(usernames);
                        dropdownWindow.showAsDropDown(usernameEdit);

                    } else {
                        if (dropdownWindow != null) {
                            dropdownWindow.dismiss();
                            dropdownWindow=null;
                        }
                    }

                }
            });
            // A click elsewhere on the row makes the same selection as touching the name text.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    usernameEdit.setText((String) items.get(position).get("name"));
                    accountType=accountStore.getUserType((String) items.get(position).get("name"));
                    updateUserLogo(accountType);
                    dropdownWindow.dismiss();
                }
            });
            rowView.setSelected(false);
            return rowView;
        }
    }

    public class DropdownViewHolder {
        public ImageView dropdownLogo;
        public TextView dropdownText;
        public ImageButton deleteButton;
    }

    //加载第三方平台登陆
    public final void loadThirdPlatforms(View view) {
        SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");

        // Each enabled platform gets a square icon whose size and left margin come from dimension
        // resources. The margin is added only from the second icon on. A tap opens the switch
        // reminder with the platform name under "tpName".
        final List<String> thirdPlatformNames = SdkCore.getInstance().getThirdPlatformManager()
                .getEnabledThirdPlatformNames();
        final Context context = SdkCore.getInstance().getContext();

        int tpLayoutId=ResourceUtil.getViewId(context,"touristlogin_tplogin_layout");
        LinearLayout tpLoginLayout = (LinearLayout) view.findViewById(tpLayoutId);

        if (thirdPlatformNames.size() != 0) {

            for (int i = 0; i < thirdPlatformNames.size(); i++) {
                final String name = thirdPlatformNames.get(i);
                final ThirdPlatform tp = SdkCore.getInstance().getThirdPlatformManager().getThirdPlatformByName(name);
                ImageView tpImage = new ImageView(view.getContext());
                tpImage.setImageResource(tp.getIconResource());
                int sizeId= ResourceUtil.getDimenId(context,"garnetix_layout_value_40");
                int size= (int) view.getContext().getResources().getDimension(sizeId);
                final LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(size,
                        size);
                if (i > 0) {
                    int marginId=ResourceUtil.getDimenId(context,"garnetix_layout_value_12");
                    lParam.leftMargin = (int) view
                            .getContext()
                            .getResources()
                            .getDimension(marginId);
                }
                tpImage.setLayoutParams(lParam);
                tpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putString("tpName", name);

                        ((OriginalLoginActivity)getActivity()).showSwitchReminding(data);
                    }
                });
                // An icon is added unless its platform reports no Google support and its name
                // matches GoogleGame, ignoring case. For example, "googlegame" without support is
                // skipped, while any other name is added.
                if (!tp.isSupportGoogle()) {
                    if (!name.equalsIgnoreCase("GoogleGame")) {
                        tpLoginLayout.addView(tpImage);
                    }
                } else {
                    tpLoginLayout.addView(tpImage);
                }
            }
        } else {
            // With no enabled platforms, both the icon row and its divider are hidden.
            tpLoginLayout.setVisibility(View.GONE);
            int dividerId=ResourceUtil.getViewId(context,"touristlogin_tplogin_divider");
            View divider= view.findViewById(dividerId);
            divider.setVisibility(View.GONE);
        }
    }
}
