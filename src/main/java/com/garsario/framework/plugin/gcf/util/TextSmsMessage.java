package com.garsario.framework.plugin.gcf.util;

import javax.wireless.messaging.TextMessage;

/**
 * a text SMS: its address and text
 * */
public class TextSmsMessage implements TextMessage {
	private String address;
	private String payloadText;

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getPayloadText() {
		return payloadText;
	}

	@Override
	public void setPayloadText(String payloadText) {
		this.payloadText = payloadText;
	}
}
