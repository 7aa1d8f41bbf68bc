package app.recordtv.library.helpers;

public class NRICVerifier {
	static final char[] startWithST  = { 'J', 'Z', 'I', 'H', 'G', 'F', 'E', 'D', 'C', 'B', 'A' };
	static final char[] startWithFG = { 'X', 'W', 'U', 'T', 'R', 'Q', 'P', 'N', 'M', 'L', 'K' };

	public static boolean IsNRICValid(String NRIC) {
		// For valid Identity Number must have length of 9 digits
		int nric_len = NRIC.length();
		if (nric_len != 9)
			return false;

		char first_letter = NRIC.charAt(0);
		// First digit can only be starting with S or T or F or G
		if (first_letter != 'S' && first_letter != 'T' && first_letter != 'F' && first_letter != 'G')
			return false;

		char number;
		int n;
		int checkSum = 0;
		// Characters 1 to 7 are taken as digits with weights 2,7,6,5,4,3,2. For example, S1234567
		// sums to 106, 106 % 11 = 7, and startWithST[7] = 'D'.
		for (int i = 1; i <= 7; i++) {
			// Based on character at digit to interpret
			number = NRIC.charAt(i);
			// & 0xf does the same thing
			n = number - 48;
			// get weight
			int weight = (i == 1) ? 2 : (9 - i);

			checkSum += n * weight;
		}
		// T and G add 4 before the modulo. Both tables hold 11 letters, one for each remainder 0
		// to 10.
		if (first_letter == 'T' || first_letter == 'G') {
			checkSum += 4;
		}
		if (first_letter == 'F' || first_letter == 'G') {
			int remainder = checkSum % 11;
			return startWithFG[remainder] == NRIC.charAt(8) ? true : false;
		}
		else
		{
			int remainder = checkSum % 11;
			return startWithST[remainder] == NRIC.charAt(8) ? true : false;
		}
	}
}
