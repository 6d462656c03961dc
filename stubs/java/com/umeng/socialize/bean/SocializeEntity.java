// Stand-in for the Umeng social SDK v4 (not served by any registry): the share service a share result
// comes from.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
