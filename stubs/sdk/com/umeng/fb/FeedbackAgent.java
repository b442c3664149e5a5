package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics vendor's feedback SDK, which no registry serves. It sends nothing:
 * it keeps each text handed to it, so that a run can read the feedback back.
 */
public class FeedbackAgent {

	private static final List<String> sentReplies = new ArrayList<String>();

	public FeedbackAgent(Context context) {
	}

	public void sendUserReply(String content) {
		synchronized (sentReplies) {
			sentReplies.add(content);
		}
	}

	public static List<String> getSentReplies() {
		synchronized (sentReplies) {
			return new ArrayList<String>(sentReplies);
		}
	}
}
