package org.torbebex.xuanjianghui.aidl;

interface ServiceAidl {
	void updateStatus(String link, String status, in boolean[] shareTo);
}
