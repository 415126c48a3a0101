/*
 * Parses a response holding a url, a qrcodeurl and a nested shareinfo object, and builds a
 * ShareInfoEntity from that object's title, desc, link and pic strings. All three fields stay null
 * when result is null.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.entity.ShareInfoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class CooperationBaseInfoGetRsp extends BaseSignRsp {

	private String url;
	private String qrcodeurl;
	private ShareInfoEntity shareinfo;

	public CooperationBaseInfoGetRsp(JSONObject result) {
		super(result);

		if (result != null) {
			url = JsonUtils.jsonString(result, "url");
			qrcodeurl = JsonUtils.jsonString(result, "qrcodeurl");

			// shareinfo is created for any non-null result, even when the nested object is absent.
			// In that case jsonObject returns null and each jsonString on null returns null, so
			// the four fields come out null while shareinfo itself is not null.
			shareinfo = new ShareInfoEntity();
			JSONObject jo = JsonUtils.jsonObject(result, "shareinfo");
			shareinfo.setTitle(JsonUtils.jsonString(jo, "title"));
			shareinfo.setDesc(JsonUtils.jsonString(jo, "desc"));
			shareinfo.setLink(JsonUtils.jsonString(jo, "link"));
			shareinfo.setPic(JsonUtils.jsonString(jo, "pic"));

		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getQrcodeurl() {
		return qrcodeurl;
	}

	public void setQrcodeurl(String qrcodeurl) {
		this.qrcodeurl = qrcodeurl;
	}

	public ShareInfoEntity getShareinfo() {
		return shareinfo;
	}

	public void setShareinfo(ShareInfoEntity shareinfo) {
		this.shareinfo = shareinfo;
	}

	@Override
	public String toString() {
		return "CooperationBaseInfoGetRsp{" +
				"url='" + url + '\'' +
				", qrcodeurl='" + qrcodeurl + '\'' +
				", shareinfo=" + shareinfo +
				'}';
	}
}
