/*
 * Thin data layer for registration on top of LoginRepository, which also supplies the network
 * check, login and family loading that the presenter uses. Verification codes and accounts go
 * through the UserApi obtained from the session component. Code requests are recorded per account
 * so getCodeRemainingTime can later report how long the resend wait has left.
 */
package com.cydalin.ui.usr.register;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.storage.UserLocalStore;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.usr.d.LoginRepository;

public class RegisterModel extends LoginRepository {


   /**
    * Resolved once at construction from ComponentHub, so the UserSession component must already be
    * registered when this model is created.
    */
   private UserApi userApi = ComponentHub.getComponent(UserSession.class).getUserConfig();


   public long getCodeRemainingTime(String account) {
      // Reads the wait recorded by saveCodeRequest under the same type and account; the presenter
      // treats any value above 0 as "still counting down".
      return CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_1, account);
   }

   public void requestVerCode(String account, String accountType, ResultCallback<String> callback) {
      userApi.sendVerificationCode(account, accountType, null, callback);
   }

   public void registerAccount(String account, String pwd, String accountType, String code, ResultCallback<UserInfo> callback) {
      userApi.registerAccount(account, pwd, accountType, code, accountType, callback);
   }

   public void saveLoginName(String account) {
      TokenUtils.saveLoginName(account);
   }

   public void saveCodeRequest(String account) {
      // Both records are keyed by the account string, so a later lookup must use the same text the
      // user typed.
      CaptchaReqCountDownHelper.putCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_1, account);
      CaptchaReqCountDownHelper.putCaptchaToken("register", account);
   }

   public void clearSession() {
      // Called after a successful registration, before logging in with the new account.
      UserLocalStore.clearUsers();
   }
}
