/*
 * Subclasses the push SDK's common service without adding any behavior.
 */
package com.belsario.zbdxt.modules.ui.push;

import cn.jpush.android.service.JCommonService;

public class MyPushService extends JCommonService {
}
