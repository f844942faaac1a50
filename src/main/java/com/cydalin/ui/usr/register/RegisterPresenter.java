/*
 * Registration flow logic. It validates input, requests a verification code with a resend
 * countdown, registers, then logs in automatically and resolves the family before handing
 * navigation to the view. validateAccount decides whether the account is an email or a phone and
 * stores that in accountType, which registration, code requests and the success message read. So
 * it must run before either request. Each asynchronous callback rechecks isAttached before
 * touching the view, because the view may detach while a request is pending.
 */
package com.cydalin.ui.usr.register;

import android.os.CountDownTimer;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.ui.Presenter;

import java.util.List;

public class RegisterPresenter extends Presenter<RegisterContract.View> implements RegisterContract.Presenter {
   private RegisterModel model;
   /**
    * Either "email" or "phone", written only by validateAccount; null until validation first
    * succeeds.
    */
   private String accountType;
   /**
    * At most one timer runs at a time: startCountdown cancels the previous one before replacing
    * it.
    */
   private CountDownTimer countDownTimer;

   public RegisterPresenter(RegisterContract.View view, RegisterModel model) {
      super(view);
      this.model = model;
   }

   @Override
   public void start() {

   }

   @Override
   public void register(String username, String verCode, String password) {
      if (!isAttached()) {
         return;
      }

      if (!model.checkNetwork(getAttachedView().getContext())) {
         getAttachedView().onRegisterError(-1);
         return;
      }

      String account = username;
      if (!validateAccount(account, true)) {
         return;
      }
      String code = verCode;
      if (StringUtils.isEmpty(code)) {
         getAttachedView().onRegisterError(-6);
         return;
      }
      if (!validatePassword(password)) {
         return;
      }

      getAttachedView().onRegisterStart();

      model.registerAccount(account, password, accountType, code, new ResultCallback<UserInfo>() {
         @Override
         public void onResultCallback(int what, UserInfo userInfo) {
            handleRegisterResult(what, userInfo);
         }

         protected void handleRegisterResult(int what, final UserInfo user) {
            if (!isAttached()) {
               return;
            }
            // Success requires status 200 and a non-null user. Code 0 closes the loading tip,
            // stored users are cleared, and the account is saved as the login name before login
            // starts. 403 maps to a wrong code, 406 to an existing account.
            if (200 == what && null != user) {
               getAttachedView().onRegisterError(0);
               model.clearSession();
               model.saveLoginName(account);
               RegisterPresenter.this.login(account, model.getSavedPassword());
            } else if (403 == what) {
               getAttachedView().onRegisterError(-10);
            } else if (406 == what) {
               getAttachedView().onRegisterError(-11);
            } else {
               getAttachedView().onRegisterError(-12);
            }
         }
      });
   }

   /**
    * The length is checked before the format: e.g. "abc12" (5 chars) gives -8 without reaching
    * isValidPassword, and an accepted password has 6 to 24 characters inclusive.
    */
   public boolean validatePassword(String password) {
      if (!isAttached()) {
         return false;
      }
      String pwd = password;
      if (StringUtils.isEmpty(pwd)) {
         getAttachedView().onRegisterError(-7);
         return false;
      } else if (pwd.length() > 24 || pwd.length() < 6) {
         getAttachedView().onRegisterError(-8);
         return false;
      } else if (!StringUtils.isValidPassword(pwd)) {
         getAttachedView().onRegisterError(-9);
         return false;
      }
      return true;
   }

   @Override
   public void getVerCode(String username) {
      if (!isAttached()) {
         return;
      }
      if (!model.checkNetwork(getAttachedView().getContext())) {
         getAttachedView().onGetCodeResult(-1);
         return;
      }
      String account = username;
      if (!validateAccount(account, false)) {
         return;
      }
      getAttachedView().onGetCodeStart();
      // A wait still recorded for this account resumes the countdown instead of sending a new
      // code.
      long remainTime = model.getCodeRemainingTime(username);

      if (remainTime > 0) {
         startCountdown(remainTime);
      } else {
         sendVerCode(account);
      }
   }

   private void startCountdown(long remainTime) {
      if (null != countDownTimer) {
         countDownTimer.cancel();
      }
      // Ticks once per second for remainTime milliseconds; a resumed wait of 42 000 ms produces 41
      // or so ticks, then onFinish.
      countDownTimer = new CountDownTimer(remainTime, 1000) {
         @Override
         public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 59 800 ms gives 59.
            int second = (int) (millisUntilFinished / 1000);
            if (isAttached()) {
               getAttachedView().onCountdownTick(second);
            }
         }

         @Override
         public void onFinish() {
            if (isAttached()) {
               getAttachedView().onCountdownFinish();
            }
         }
      };
      countDownTimer.start();
   }

   private void sendVerCode(final String account) {
      model.requestVerCode(account, accountType, new ResultCallback<String>() {
         @Override
         public void onResultCallback(int what, String data) {
            handleResult(what, data);
         }

         protected void handleResult(int what, String data) {
            if (!isAttached()) {
               return;
            }
            // Only status 200 records the request and starts the wait. The success message picks 1
            // for phone and 0 for email from accountType. 406 saves the account as the login name
            // and reports an existing account.
            if (what == 200) {
               model.saveCodeRequest(account);
               // The 60 000 ms countdown starts only after a successful send. saveCodeRequest records
               // the request so a later visit can resume it.
               startCountdown(60000L);
               getAttachedView().onGetCodeResult("phone".equals(accountType) ? 1 : 0);
            } else if (406 == what) {
               model.saveLoginName(account);
               getAttachedView().onGetCodeResult(-6);
            } else {
               getAttachedView().onGetCodeResult(-7);
            }
         }
      });
   }

   /**
    * Shows the login tip before the network check, so a failed check still has a tip for
    * onLoginError to close.
    */
   private void login(String loginName, String loginPwd) {
      if (!isAttached()) {
         return;
      }
      getAttachedView().onLoginStart();

      if (!model.checkNetwork(getAttachedView().getContext())) {
         getAttachedView().onLoginError(-1);
         return;
      }

      model.login(loginName, loginPwd, true, new ResultCallback<UserInfo>() {
         @Override
         public void onResultCallback(int what, UserInfo userInfo) {
            handleLoginResult(what, userInfo);
         }

         protected void handleLoginResult(int what, final UserInfo user) {
            if (!isAttached()) {
               return;
            }
            // Status codes map to view codes: 505 also clears saved login info, 1004 is a timeout,
            // 1002 and 1003 share -4, 507 is a frozen user, and anything else unlisted becomes
            // -14.
            if (what == 200) {
               loadFamilyInfo();
            } else if (what == 505) {
               getAttachedView().onLoginError(-2);
               model.clearLoginInfo();
            } else if (what == 1004) {
               getAttachedView().onLoginError(-3);
            } else if (what == 1003 || what == 1002) {
               getAttachedView().onLoginError(-4);
            } else if (what == 507) {
               getAttachedView().onLoginError(-5);
            } else if (404 == what) {
               getAttachedView().onLoginError(-6);
            } else if (202 == what) {
               getAttachedView().onLoginError(-7);
            } else {
               getAttachedView().onLoginError(-14);
            }
         }
      });
   }

   /**
    * Runs only from the login callback after its attach check. A current family with a positive id
    * navigates straight away, skipping the family list request.
    */
   private void loadFamilyInfo() {
      model.loadHomeZoneItems(null);
      FamilyInfo current = model.getCurrentFamily();
      if (current != null && current.id > 0) {
         getAttachedView().onLoginError(0);
         getAttachedView().onBindSuccess(current);
         return;
      }

      model.loadFamilies(new ResultCallback<List<FamilyInfo>>() {
         @Override
         public void onResultCallback(int what, List<FamilyInfo> data) {
            handleFamilies(what, data);
         }

         protected void handleFamilies(int what, List<FamilyInfo> datas) {
            if (!isAttached()) {
               return;
            }
            getAttachedView().onLoginError(0);
            // Exactly one family is bound directly. Zero, several or a null list go to the
            // selection screen.
            if (datas != null && datas.size() == 1) {
               getAttachedView().onBindSuccess(datas.get(0));
            } else {
               getAttachedView().onFamilyListLoaded(datas);
            }
         }
      });
   }

   /**
    * fromWhere true reports through onRegisterError, false through onGetCodeResult, with the same
    * codes in both: -2 empty, -3 longer than 60, -4 bad email, -5 bad phone. Any "@" makes it an
    * email check, e.g. "a@b" is never tested as a phone number.
    */
   private boolean validateAccount(String account, boolean fromWhere) {

      if (!isAttached()) {
         return false;
      }
      String name = account;
      if (StringUtils.isEmpty(name)) {
         if (fromWhere) {
            getAttachedView().onRegisterError(-2);
         } else {
            getAttachedView().onGetCodeResult(-2);
         }
         return false;
      } else if (name.length() > 60) {
         if (fromWhere) {
            getAttachedView().onRegisterError(-3);
         } else {
            getAttachedView().onGetCodeResult(-3);
         }
         return false;
      } else if (name.contains("@")) {
         if (!StringUtils.isEmail(name)) {
            if (fromWhere) {
               getAttachedView().onRegisterError(-4);
            } else {
               getAttachedView().onGetCodeResult(-4);
            }
            return false;
         }
         accountType = "email";
      } else {
         if (!StringUtils.isPhoneNumber(name)) {
            if (fromWhere) {
               getAttachedView().onRegisterError(-5);
            } else {
               getAttachedView().onGetCodeResult(-5);
            }
            return false;
         }
         accountType = "phone";
      }
      return true;
   }
}
