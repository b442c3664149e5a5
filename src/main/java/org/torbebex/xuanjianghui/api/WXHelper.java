/*
 * Shares text with a WeChat friend through the open SDK. The constructor creates the API and
 * registers APP_ID, and each sendToWX call wraps the text in a message and hands it to the WeChat
 * app.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信开放SDK把文字分享给微信好友。
 */
public class WXHelper {
	/**
	 * 在微信开放平台注册的应用id，由设置"wx.appid"给出；默认值只是占位。
	 */
	private static final String APP_ID = System.getProperty("wx.appid", "wx0000000000000000");

	private IWXAPI api;

	public WXHelper(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public void sendToWX(String text) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		// The text is used both as the message body and as its description.
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds identifies this request; two sends within the same
		// millisecond would share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends the message to a chat, not to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
