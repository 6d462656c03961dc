// Stand-in for the Umeng social SDK v4 (not served by any registry): the share service a share result
// comes from (the app reads nothing of it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
