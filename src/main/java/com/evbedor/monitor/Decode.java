/*
 * Maps text through a rotated substitution alphabet. The input's first character picks a rotation
 * of IN_OPTION, and each later upper-cased character found in OUT_OPTION is replaced by the
 * rotated character at the same index. Other characters pass through unchanged.
 */
package com.evbedor.monitor;

public class Decode {
	private static final String IN_OPTION = "YN8K1JOZVURB3MDETS5GPL27AXWIHQ94C6F0#$_";
	private static final String OUT_OPTION = "_$#ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static void main(String [] args){
		System.out.println(Decode.decode("I0$YK0$7PEYK2"));
	}

	public static String decode(String info){
		String string_in = IN_OPTION;
		String string_out = OUT_OPTION;

		// the first character selects the rotation of the substitution alphabet
		char indexChar = info.charAt(0);

		// The first character must occur in IN_OPTION, or offset is -1 and substring throws. With
		// offset 5, in becomes IN_OPTION[5..38] followed by IN_OPTION[0..4].
		int offset = string_in.indexOf(indexChar);
		string_in = string_in + string_in;
		string_in = string_in.substring(offset, offset + 39);
		return getInfo(info.substring(1).toUpperCase(), string_out,
				string_in);
	}

	private static String getInfo(String info, String out, String in) {
		// Both alphabets hold 39 characters, so decode's calls never reach this trimming.
		if (out.length() != in.length()) {
			if (out.length() > in.length()) {
				out = out.substring(0, in.length());
			} else {
				in = in.substring(0, out.length());
			}
		}

		String dec = "";
		for (int i = 0; i < info.length(); i++) {
			char ch = info.charAt(i);
			if(out.contains(ch+"")){
				int index = out.indexOf(ch);
				char inChar = in.charAt(index);
				dec = dec + inChar;
			}else{
				dec = dec + ch;
			}
		}
		
		return dec;
	}
}
