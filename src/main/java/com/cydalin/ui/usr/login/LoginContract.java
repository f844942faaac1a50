package com.cydalin.ui.usr.login;

import com.cydalin.base.mvp.MvpPresenter;
import com.cydalin.base.mvp.MvpView;
import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

/**
 * Groups the view and presenter interfaces that make up the login screen.
 */
public class LoginContract {

    public interface LoginView extends MvpView<LoginPresenter> {

        /**
         * 检测登录前是否需要进行升级检查。
         *
         * @return true:需要先进行升级检查，再触发登录请求。false:直接登录。
         */
        boolean canLogin();

        /**
         * 进行升级检查，不需要升级时再请求登录。
         *
         * @param account 账号名，不为空。
         * @param pwd     登录密码，不为空。
         */
        void login(String account, String pwd, boolean autoLogin);

        /**
         * 显示登录中
         */
        void showLoggingIn();

        /**
         * The presenter sends 0 once login has succeeded, so the view only hides the loading tip.
         * Negative values select a message or dialog.
         */
        void showError(int what);

        /**
         * 显示自动填写账号
         */
        void fillAccount(String account, String pwd);

        /**
         * 获取从消息跳转过来需要选择的家庭ID
         */
        int getFamilyId();

        /**
         * 确认最后当前选择家庭。
         */
        void onFamilySelected(FamilyInfo family);

        /**
         * 显示家庭列表
         */
        void showFamilyList(List<FamilyInfo> families);
    }

    /**
     * login validates the input first. requestLogin skips validation and the upgrade check and
     * goes straight to the network.
     */
    public interface LoginPresenter extends MvpPresenter<LoginView> {
        /**
         * 校验输入后开始登录
         *
         * @param account  登录用户名
         * @param password 登录密码
         */
        void login(String account, String password, boolean autoLogin);

        /**
         * 开始真正的登录执行操作。
         *
         * @param account  登录用户名
         * @param password 登录密码
         */
        void requestLogin(String account, String password, boolean autoLogin);

    }
}
