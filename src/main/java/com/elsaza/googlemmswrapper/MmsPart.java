/*
 * Plain holder for one MMS part, with its source name, MIME type, raw data, charset and time; it
 * is used both to build outgoing messages and to return the parts of retrieved ones.
 */
package com.elsaza.googlemmswrapper;

public class MmsPart {
	String[] recipients;
	String source = "";
	String mimeType = "";
	byte[] data;
	/**
	 * A zero value makes MmsNetwork.sendParts handle the part as non-text.
	 */
	int charSet;
	long time;
	
	public MmsPart(String source, String mimeType, byte[] data, int charSet,
			long time) {
		this.source = source;
		this.mimeType = mimeType;
		this.data = data;
		this.charSet = charSet;
		this.time = time;
	}
	
	public int getCharset() {
		return this.charSet;
	}
	
	public byte[] getData() {
		return this.data;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public String[] getRecipients() {
		return this.recipients;
	}
	
	public String getSource() {
		return this.source;
	}
	
	public long getTime() {
		return this.time;
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}
}
