// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeEntity): the sign-in service's own
// record, handed back by deleteOauth.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
