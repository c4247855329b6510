/*
 * Stand-in for the Spanish tax agency's NIF validator (not available here).
 * It checks the control character of a NIF (DNI), NIE or CIF: above 0 is valid.
 */
package com.aeat.valida;

public class Validador {

	private static final String LETTERS = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String CIF_LETTERS = "JABCDEFGHI";

	public int checkNif(String nif) {
		if (nif == null || nif.length() != 9) {
			return 0;
		}
		nif = nif.toUpperCase();
		char first = nif.charAt(0);
		String body = nif.substring(1, 8);
		char control = nif.charAt(8);
		if (Character.isDigit(first) || "XYZ".indexOf(first) >= 0) {
			String number = ("XYZ".indexOf(first) >= 0 ? "" + "XYZ".indexOf(first) : "" + first) + body;
			if (!number.matches("[0-9]{8}")) {
				return 0;
			}
			return LETTERS.charAt(Integer.parseInt(number) % 23) == control ? 1 : -1;
		}
		if ("ABCDEFGHJNPQRSUVW".indexOf(first) >= 0 && body.matches("[0-9]{7}")) {
			int sum = 0;
			for (int i = 0; i < 7; i++) {
				int d = body.charAt(i) - '0';
				if (i % 2 == 0) {
					d = d * 2;
					d = d / 10 + d % 10;
				}
				sum += d;
			}
			int digit = (10 - sum % 10) % 10;
			return (control == '0' + digit || control == CIF_LETTERS.charAt(digit)) ? 1 : -1;
		}
		return 0;
	}
}
