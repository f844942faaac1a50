/*
 * Defines the two sides of the registration screen. The view receives progress, countdown,
 * error-code and navigation callbacks. The presenter exposes only the two user actions, sending a
 * verification code and registering. Each error callback takes an int code that the view maps to a
 * message.
 */
package com.cydalin.ui.usr.register;

import com.cydalin.base.mvp.MvpPresenter;
import com.cydalin.base.mvp.MvpView;
import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public class RegisterContract {

   public interface View extends MvpView<Presenter> {

      /**
       * Also used with code 0 to close the loading tip without any message.
       */
      void onLoginError(int errorNo);

      void onBindSuccess(FamilyInfo familyInfo);

      void onFamilyListLoaded(List<FamilyInfo> familyInfos);

      void onGetCodeStart();

      /**
       * The argument is 1 or 0 on success (phone or email), or a negative error code.
       */
      void onGetCodeResult(int isPhone);

      void onCountdownTick(int second);

      void onCountdownFinish();

      void onRegisterStart();

      void onRegisterError(int error);

      void onLoginStart();

   }

   public interface Presenter extends MvpPresenter<View> {
      void register(String username, String verCode, String password);

      void getVerCode(String username);

   }
}
