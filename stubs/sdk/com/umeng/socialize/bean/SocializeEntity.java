// Stand-in for the Umeng social share SDK: the shared item passed to share listeners (it
// carries nothing here; no share reaches a platform).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
