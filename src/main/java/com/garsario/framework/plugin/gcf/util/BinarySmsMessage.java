package com.garsario.framework.plugin.gcf.util;

import javax.wireless.messaging.BinaryMessage;

/**
 * a binary SMS: its address ("number:port") and bytes
 * */
public class BinarySmsMessage implements BinaryMessage {
	private String address;
	private byte[] payloadData;

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public byte[] getPayloadData() {
		return payloadData;
	}

	public void setPayloadData(byte[] payloadData) {
		this.payloadData = payloadData;
	}
}
