package com.norrolor.p2p.foscam.wirelesssetting;

/**
 * FoscamSmartLink配置Wifi的MVP交互接口.
 */

public class FoscamSmartLinkContract {
    /**
     * FoscamSmartLink的视图交互接口. <br/>
     */
    interface IFoscamSmartLinkView {
        /**
         * 跳转设备账号验证界面 <br/>
         */
        public void goAccountVerifyUI();

        /**
         * 跳转设备修改默认账号密码界面 <br/>
         */
        public void goModifyDefaultAccountUI();

        /**
         * 软件配网失败 <br/>
         */
        public void showSmartlinkFail();
    }

    /**
     * FoscamSmartLink的页面逻辑接口. <br/>
     */
    interface IFoscamSmartLinkPresenter {
        /**
         * 开始配网任务 <br/>
         *
         * @param wifiName     WiFi的名称
         * @param wifiPassword WiFi的密码
         */
        void startSmartLinkTask(String wifiName, String wifiPassword);

        /**
         * 停止配网任务 <br/>
         */
        void stopSmartLinkTask();

        /**
         * 视图绑定到Presenter上. <br/>
         *
         * @param smartLinkView 配网视图接口
         */
        void attachView(IFoscamSmartLinkView smartLinkView);

        /**
         * 视图从Presenter上解绑. <br/>
         */
        void detachView();

        /**
         * 判断视图是否绑定到Presenter上. <br/>
         *
         * @return 是否绑定.
         */
        boolean isViewAttached();
    }
}
