/*
 * Contract between a presenter and a view for changing a camera's administrator or guest account.
 * The presenter side declares two account-change task overloads, two validation overloads and a
 * query for whether configuration applies. The view side declares the loading animation, the
 * change result, one prompt per field error (empty, too short, too long, mismatch) and the IotpYun
 * sync outcome.
 */
package com.norrolor.p2p.foscam;

public class ConfigAccountContract {
    public interface IConfigAccountPresenter{

        void startConfigAccountTask(String oldAdministratorAccount,
                                    String oldPasswordAdministrator,
                                    String newAdministratorAccount,
                                    String newPasswordAdministrator,
                                    String repeatPassword);

        /**
         * Three-argument overload for the guest account; as declared, its second parameter is
         * named for the administrator password.
         */
        void startConfigAccountTask(String oldGuestAccount,
                                    String oldPasswordAdministrator,
                                    String newGuestAccount);

        boolean isValidAccount(String account, String password);

        /**
         * Overload that also takes the repeated password, for forms that confirm a new password.
         */
        boolean isValidAccount(String account, String password, String repeatPassword);

        boolean isConfigAccount();
    }

    public interface IConfigAccountView{

        void showConfigAccountLoadingAnim();

        void dismissConfigAccountLoadingAnim();

        void modifyAccountSuccess();

        void modifyAccountFail();

        void showAccountTooShort();

        void showAccountTooLong();

        void showAccountNotNull();

        void showOldAccountTooShort();

        void showOldAccountNotNull();

        void showOldPasswordNotNull();

        void showOldPasswordTooShort();

        void showOldAccountNameAndPasswordError();

        void showPasswordTooShort();

        void showPasswordTooLong();

        void showPasswordNotNull();

        void showAgainPasswordNotNull();

        void showAgainPasswordTooShort();

        void showAgainPasswordTooLong();

        void showPasswordNotEqual();

        void syncAccount2IotpYunSuccess();

        void syncAccount2IotpYunFail(String failMess);
    }
}
