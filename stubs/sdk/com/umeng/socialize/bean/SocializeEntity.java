// Stand-in for the Umeng social share SDK: the shared item passed to share listeners (it
// carries nothing here; the share went to the device's share sheet).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
