/*
 * Lets a presenter switch a view between progress, normal content and an error with a message.
 */
package com.belsario.zbdxt.modules.iml;

/**
 * 扫码签到结果界面的契约
 */
public interface ScanContact {

    interface View {
        void showProgressView();

        void showNormalView();

        void showErrorView(String message);
    }
}
