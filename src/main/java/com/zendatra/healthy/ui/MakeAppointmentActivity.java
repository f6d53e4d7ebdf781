/*
 * Empty activity class that adds nothing to BaseActivity.
 */
package com.zendatra.healthy.ui;

import com.zendatra.healthy.base.BaseActivity;

public class MakeAppointmentActivity extends BaseActivity{
}
