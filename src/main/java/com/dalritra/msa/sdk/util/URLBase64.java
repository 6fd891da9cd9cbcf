/*
 * Turns the inherited MIME Base64 text into a single line that fits in a URL and back again.
 * Base64's string, object and stream helpers all call the overridden encode and decode, so they
 * all use this form.
 */
package com.dalritra.msa.sdk.util;

//URL安全的Base64
public class URLBase64 extends Base64{
	private static final String lineSep = System.getProperty("line.separator"); 
	@Override
	public String encode(byte[] data) {
		String str = super.encode(data);
		return replace(str);
	}

	@Override
	public byte[] decode(String data) {
		data = reverseReplace(data);
		return super.decode(data);
	}
	/**
	 * Drops CR and LF and maps '=', '+' and '/' to '.', '_' and '-'. Every other character is
	 * copied unchanged.
	 */
	public String replace(String str){
		StringBuffer buf = new StringBuffer(str.length());
		for(int i = 0;i < str.length();i++){
			char c =  str.charAt(i);
			switch (c) {
			case '\n':
			case '\r':
				break;
			case '=':
				buf.append('.');
				break;
			case '+':
				buf.append('_');
				break;
			case '/':
				buf.append('-');
				break;
			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}
	private String reverseReplace(String str){
		StringBuffer buf = new StringBuffer(str.length());
		for(int i = 0;i < str.length();i++){
			// Puts a line separator after every 76 input characters, and accepts both '.' and '$'
			// as padding.
			if(i != 0 && i % 76 == 0)buf.append(lineSep);
			char c =  str.charAt(i);
			switch (c) {
			case '.':
			case '$':
				buf.append('=');
				break;
			case '_':
				buf.append('+');
				break;
			case '-':
				buf.append('/');
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
