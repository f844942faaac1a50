/*
 * Registration screen that plays the view role for RegisterPresenter. It binds the inputs and
 * keeps the register button enabled only while mobile, code and password are all filled and the
 * agreement box is ticked. The get-code button is enabled only while the mobile field has text.
 * Clicks hand the raw strings to the presenter, which validates them and calls back. Those
 * callbacks become loading tips, toasts keyed by integer codes, the countdown shown on the
 * get-code view, and finally navigation to the main screen or to family selection.
 */
package com.cydalin.ui.usr.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.mvp.MvpPresenter;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.adapter.CustomGetVerCodeTextView;

import java.util.List;

/**
 * The same instance handles clicks for every button wired in initView and receives all presenter
 * callbacks.
 */
public class RegisterFragment extends BasePresenterFragment implements View.OnClickListener, RegisterContract.View {

   private EditText mobileInput;
   private EditText codeInput;
   private EditText passwordInput;
   private TextView emptyView;
   private ImageView clearPasswordButton;
   private ImageView clearPhoneButton;
   private ImageView passwordEyeButton;
   /**
    * Custom view with its own clickable/enabled switches and a countdown display driven by
    * updateCountdown.
    */
   private CustomGetVerCodeTextView getCodeView;
   /**
    * Its selected state stands for "agreement accepted" and is one of the conditions checked by
    * updateRegisterButton.
    */
   private ImageView agreeCheck;
   private TextView protocolText;
   private Button bindButton;
   private TextView toLoginView;


   /**
    * Delegates to createPresenter, so overriding that method is enough to supply a different
    * presenter.
    */
   @Override
   public MvpPresenter initPresenter() {
      return createPresenter();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.register_layout, container, false);
   }

   /**
    * Pairs this fragment, as the view, with a fresh RegisterModel; protected so a subclass can
    * substitute either.
    */
   protected RegisterContract.Presenter createPresenter() {
      return new RegisterPresenter(this, new RegisterModel());
   }

   @Override
   protected void initView(View root) {
      this.mobileInput = (EditText) root.findViewById(R.id.et_register_mobile);
      this.codeInput = (EditText) root.findViewById(R.id.et_register_code);
      this.passwordInput = (EditText) root.findViewById(R.id.et_register_pwd);
      this.clearPasswordButton = (ImageView) root.findViewById(R.id.iv_register_pwdclear);
      this.clearPhoneButton = (ImageView) root.findViewById(R.id.iv_register_phoneclear);
      this.passwordEyeButton = (ImageView) root.findViewById(R.id.iv_register_pwdeye);
      this.agreeCheck = (ImageView) root.findViewById(R.id.iv_register_check);
      this.protocolText = (TextView) root.findViewById(R.id.iv_register_protocol);
      this.emptyView = (TextView) root.findViewById(R.id.empty);
      // The three clickable ranges below are fixed character offsets into the protocol text from
      // the layout, so editing that string moves the links unless these offsets are changed with
      // it.
      SpannableString sp = new SpannableString(protocolText.getText());
      // Characters 11 to 15 (end exclusive) open the user agreement URL taken from the app config.
      sp.setSpan(new ClickableSpan() {
         @Override
         public void onClick(View widget) {
            ActivityLauncher.openCustomWeb(getActivity(), AppContext.getInstance().getAppConfig().getUserAgreementUrl());
         }

         @Override
         public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
         }
      }, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Characters 18 to 22 open the privacy policy URL from the app config.
      sp.setSpan(new ClickableSpan() {
         @Override
         public void onClick(View widget) {
            ActivityLauncher.openCustomWeb(getActivity(), AppContext.getInstance().getAppConfig().getHiddenPolicyUrl());
         }

         @Override
         public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
         }
      }, 18, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Characters 25 to 29 open the legal notice URL from the app config.
      sp.setSpan(new ClickableSpan() {
         @Override
         public void onClick(View widget) {
            ActivityLauncher.openCustomWeb(getActivity(), AppContext.getInstance().getAppConfig().getLegalNoticeUrl());
         }

         @Override
         public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
         }
      }, 25, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // A transparent highlight stops the tapped range from flashing a background colour.
      this.protocolText.setHighlightColor(Color.TRANSPARENT);
      this.protocolText.setText(sp, TextView.BufferType.SPANNABLE);
      // Without LinkMovementMethod, touches never reach the ClickableSpans and the links do
      // nothing.
      this.protocolText.setMovementMethod(LinkMovementMethod.getInstance());

      this.agreeCheck.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Toggles acceptance and re-evaluates the register button immediately, so unticking
            // disables it.
            agreeCheck.setSelected(!agreeCheck.isSelected());
            updateRegisterButton();
         }
      });

      // Starts ticked. setSelected does not fire the click listener, so the initial
      // updateRegisterButton at the end of initView is what accounts for it.
      agreeCheck.setSelected(true);

      passwordInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // The clear button appears only while there is text, and disappears once the field is
            // emptied, either by typing or by the clear button itself.
            if (s != null && s.length() > 0) {
               clearPasswordButton.setVisibility(View.VISIBLE);
            } else {
               clearPasswordButton.setVisibility(View.GONE);
            }
            updateRegisterButton();
         }
      });
      passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            // On losing focus the clear button hides even if text remains. On regaining focus it
            // shows again only if the field is non-empty.
            if (hasFocus && !StringUtils.isEmpty(passwordInput.getText().toString())) {
               clearPasswordButton.setVisibility(View.VISIBLE);
            } else {
               clearPasswordButton.setVisibility(View.GONE);
            }
         }
      });
      mobileInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {
               clearPhoneButton.setVisibility(View.VISIBLE);
            } else {
               clearPhoneButton.setVisibility(View.GONE);
            }

            // Mobile text affects both buttons, while the other two watchers only re-check the
            // register button.
            updateRegisterButton();
            updateGetCodeButton();

         }
      });

      mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && !StringUtils.isEmpty(mobileInput.getText().toString())) {
               clearPhoneButton.setVisibility(View.VISIBLE);
            } else {
               clearPhoneButton.setVisibility(View.GONE);
            }
         }
      });

      codeInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // A code alone never enables registering; password, mobile and the agreement tick are
            // needed too.
            updateRegisterButton();
         }
      });

      clearPasswordButton.setOnClickListener(this);
      clearPhoneButton.setOnClickListener(this);
      passwordEyeButton.setOnClickListener(this);
      getCodeView = (CustomGetVerCodeTextView) root.findViewById(R.id.tv_register_getcode);
      getCodeView.setOnClickListener(this);
      toLoginView = ((TextView) root.findViewById(R.id.tv_register_tologin));
      toLoginView.setOnClickListener(this);

      bindButton = (Button) root.findViewById(R.id.btn_register_bind);
      bindButton.setOnClickListener(this);

      // Mobile starts empty, so getting a code is disabled until the mobile watcher enables it
      // through updateGetCodeButton.
      getCodeView.setEnabled(false);
      // With every field empty this leaves the register button disabled.
      updateRegisterButton();
   }


   @Override
   public void onClick(View v) {
      // Dispatches by view id for the buttons registered in initView; any other id is ignored.
      switch (v.getId()) {
         case R.id.iv_register_pwdclear:
            // Clearing goes through the text watcher, which hides the clear button and disables
            // the register button.
            passwordInput.setText("");
            break;
         case R.id.iv_register_phoneclear:
            mobileInput.setText("");
            break;
         case R.id.iv_register_pwdeye:
            passwordEyeButton.setSelected(!passwordEyeButton.isSelected());
            updatePasswordVisibility(passwordEyeButton.isSelected());
            break;
         case R.id.tv_register_getcode:
            ((RegisterContract.Presenter) presenter).getVerCode(mobileInput.getText().toString());
            break;
         case R.id.tv_register_tologin:
            // Switching to the login tab only works inside UserLoginActivity; in any other host
            // this click does nothing.
            if (getActivity() instanceof UserLoginActivity) {
               ((UserLoginActivity) getActivity()).showFirstTab();
            }
            break;
         case R.id.btn_register_bind:
            ((RegisterContract.Presenter) presenter).register(mobileInput.getText().toString(), codeInput.getText().toString(), passwordInput.getText().toString());
            break;
         default:
            break;
      }
   }

   /**
    * true shows the password as plain text (HideReturnsTransformationMethod) with the visible eye
    * icon; false masks it again.
    */
   private void updatePasswordVisibility(boolean visible) {
      if (visible) {
         passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
         passwordEyeButton.setImageResource(R.drawable.share_visible_n);
      } else {
         passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
         passwordEyeButton.setImageResource(R.drawable.share_invisible_p);
      }
      // Moves the cursor to the end after the display change. The check skips this for an empty
      // field.
      if (passwordInput.getText().length() > 0) {
         passwordInput.setSelection(passwordInput.length());
      }
   }

   private void updateRegisterButton() {
      // The register button needs all three fields non-empty and the box ticked, e.g. filled
      // fields with the box unticked still gives bNeedInput true and a disabled button.
      boolean bNeedInput = StringUtils.isEmpty(passwordInput.getText().toString())
         || StringUtils.isEmpty(codeInput.getText().toString()) || StringUtils.isEmpty(mobileInput.getText().toString()) || !agreeCheck.isSelected();
      bindButton.setEnabled(!bNeedInput);
   }

   private void updateGetCodeButton() {
      // leave the button alone while the countdown text is shown
      if (getCodeView.getText() != null && getCodeView.getText().toString().contains("s")) {
         return;
      }
      // Outside the countdown, the button is enabled exactly when the mobile field is non-empty.
      getCodeView.setButtonEnabled(!StringUtils.isEmpty(mobileInput.getText().toString()));
   }


   /**
    * The null check lets presenter callbacks arrive before initView has bound the view without
    * failing.
    */
   public void setCodeEnabled(boolean enabled) {
      if (getCodeView != null) {
         getCodeView.setClickEnable(enabled);
      }
   }

   public void updateCountdown(long millisUntilFinished, boolean isFinish) {
      // Countdown updates are dropped while the get-code view is not visible.
      if (getCodeView != null && getCodeView.getVisibility() == View.VISIBLE) {
         getCodeView.updateCountdown(millisUntilFinished, isFinish);
      }
   }

   public void hideEmptyView() {
      if (emptyView != null) {
         emptyView.setVisibility(View.GONE);
      }
   }

   public void showEmptyView() {
      if (emptyView != null) {
         emptyView.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onGetCodeResult(int isPhone) {
      hideLoading();
      setCodeEnabled(true);
      switch (isPhone) {
         case 0:
            showToast(R.string.getcode_success_email);
            break;
         case 1:
            showToast(R.string.getcode_success_phone);
            break;
         case -6:
            showToast(R.string.register_account_already);
            break;
         case -1:
            showToast(R.string.network_error);
            break;
         case -2:
            showToast(R.string.login_inputname);
            break;
         case -3:
            showToast(R.string.userregister_account_long);
            break;
         case -4:
            showToast(R.string.modify_email_error);
            break;
         case -5:
            showToast(R.string.userregister_account_error);
            break;
         default:
            showToast(R.string.userregister_getcode_failed);
            break;
      }
   }

   @Override
   public void onGetCodeStart() {
      showLoadingTip(R.string.register_get_vercode);
      setCodeEnabled(false);
   }

   @Override
   public void onCountdownTick(int second) {
      updateCountdown(second, false);
   }

   @Override
   public void onCountdownFinish() {
      // -1 together with isFinish true marks the end of the countdown on the get-code view.
      updateCountdown(-1, true);
   }

   @Override
   public void onRegisterStart() {
      showLoadingTip(R.string.register_loading);
   }

   @Override
   public void onRegisterError(int error) {
      hideLoading();

      switch (error) {
         case 0:
            break;
         case -1:
            showToast(R.string.network_error);
            break;
         case -2:
            showToast(R.string.login_inputname);
            break;
         case -3:
            showToast(R.string.userregister_account_long);
            break;
         case -4:
            showToast(R.string.modify_email_error);
            break;
         case -5:
            showToast(R.string.userregister_account_error);
            break;
         case -6:
            showToast(R.string.register_vercode);
            break;
         case -7:
            showToast(R.string.register_inputpwd);
            break;
         case -8:
            showToast(R.string.modify_pwd_pwderror);
            break;
         case -9:
            showToast(R.string.modify_pwd_pwderror);
            break;
         case -10:
            showToast(R.string.register_vercode_error);
            break;
         case -11:
            showToast(R.string.register_account_already);
            break;
         default:
            showToast(R.string.register_error);
            break;
      }
   }

   @Override
   public void onLoginStart() {
      showLoadingTip(R.string.userlogin_ing_wait);
   }

   @Override
   public void onLoginError(int error) {
      hideLoading();
      switch (error) {
         case 0:
            break;
         case -1:
            showToast(R.string.network_error);
            break;
         case -2:
            showToast(R.string.userlogin_account_orpwd_error);
            break;
         case -3:
            showToast(R.string.userlogin_timeout);
            break;
         case -4:
            showToast(R.string.network_error);
            break;
         case -5:
            showToast(R.string.userlogin_user_frozen);
            break;
         default:
            showToast(R.string.userlogin_login_failed);
            break;
      }
   }

   @Override
   public void onBindSuccess(FamilyInfo familyInfo) {
      // Saves the chosen family first, then opens the main screen and finishes the host so Back
      // does not return to registration.
      FamilyManager.saveFamilyInfo(familyInfo);
      if (getActivity() != null) {
         ActivityLauncher.openMain((Context) getActivity());
         getActivity().finish();
      }
   }

   @Override
   public void onFamilyListLoaded(List<FamilyInfo> familyInfos) {
      // Stores an empty FamilyInfo before opening family selection. The last argument is true when
      // the list is null or empty.
      FamilyManager.saveFamilyInfo(new FamilyInfo());
      if (getActivity() != null) {
         ActivityLauncher.openFamilySelect(getActivity(), 1,
            familyInfos == null || familyInfos.size() < 1);
      }
   }
}
