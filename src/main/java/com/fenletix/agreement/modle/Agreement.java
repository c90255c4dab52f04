/*
 * Carries the agreement data that fastjson binds from the server reply's data field, together with
 * its list of linked agreement documents.
 */
package com.fenletix.agreement.modle;

import java.util.ArrayList;
import java.util.List;

public class Agreement {

	/**
	 * Every field starts empty rather than null, so a field missing from the JSON reads back as an
	 * empty string or an empty list. The JSON keys match these snake_case names.
	 */
	private String privacy_popup = "";
	/**
	 * HttpUtils compares this with the stored local version; a non-empty value that differs clears
	 * consent and stores the data.
	 */
	private String server_version = "";
	private String privacy_version = "";
	private String privacy_area = "";
	private String privacy_request_url = "";
	private List<PrivacyAgreement> privacy_agreement = new ArrayList<>();

	public String getPrivacy_popup() {
		return privacy_popup;
	}
	public void setPrivacy_popup(String privacy_popup) {
		this.privacy_popup = privacy_popup;
	}
	public String getServer_version() {
		return server_version;
	}
	public void setServer_version(String server_version) {
		this.server_version = server_version;
	}
	public List<PrivacyAgreement> getPrivacy_agreement() {
		return privacy_agreement;
	}
	public void setPrivacy_agreement(List<PrivacyAgreement> privacy_agreement) {
		this.privacy_agreement = privacy_agreement;
	}
	public String getPrivacy_version() {
		return privacy_version;
	}
	public void setPrivacy_version(String privacy_version) {
		this.privacy_version = privacy_version;
	}
	public String getPrivacy_area() {
		return privacy_area;
	}
	public void setPrivacy_area(String privacy_area) {
		this.privacy_area = privacy_area;
	}
	public String getPrivacy_request_url() {
		return privacy_request_url;
	}
	public void setPrivacy_request_url(String privacy_request_url) {
		this.privacy_request_url = privacy_request_url;
	}
	/**
	 * One linked document with an id, a display name and a URL, each defaulting to an empty
	 * string.
	 */
	public static class PrivacyAgreement {
		String id = "";
		String name = "";
		String url = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
