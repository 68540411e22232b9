/*
 * Reads an extra error pattern, tag and code from a button config line, on top of the normal Tbttn
 * setup. The constructor passes the line to Tbttn, then counts delimiters in it. It logs a config
 * warning when fewer than six are found.
 */
package tellevik;

import java.net.InetAddress;

/**
 * Button like Tbttn, but with a custom pattern, tag and code
 * used to intercept errors from the log.
 *
 */

public class FaultButton extends Tbttn {
	private static final boolean DEBUG = false;
	private static final int nMinParamsNum = 6;

	private String sErrorMatchPattern = "";
	private String sErrorTag = "";
	private String sErrorCode = "";

	public FaultButton(Logger logger, Parameters pars, String s, InetAddress myBroadcastIp, char globalDelimiter) {
		super(logger, pars, s, myBroadcastIp, globalDelimiter);
		if (GetCustomErrorParams(s, globalDelimiter, logger) < 0) {
			logger.visualizeLog(false, Logger.is("ERRParse"), "Possible config error.");
		} else {
			logger.visualizeLog(false, Logger.is("INFO"), "FB (" + getName().toString() + ")");
		}
	}

	public String GetPattern() {
		return sErrorMatchPattern;
	}

	public String GetTag() {
		return sErrorTag;
	}

	public String GetCode() {
		return sErrorCode;
	}

	private int GetCustomErrorParams(String sConfigLine, char cDelimiter, Logger logger) {
		int nLen = 0;
		int k = 0;
		// Holds where the 7th to 10th delimiters sit (zero-based counts 6 to 9); any that are not
		// found stay 0.
		int[] nIdx = { 0, 0, 0, 0 }; // positions of delimiters after the fixed parameters

		nLen = sConfigLine.length();
		char[] cArr = sConfigLine.toCharArray();

		for (int i = 0; i < nLen; i++) {
			if (cArr[i] == cDelimiter) {
				if (k >= nMinParamsNum && k - nMinParamsNum < nIdx.length) {
					nIdx[k - nMinParamsNum] = i;
				}
				k++;
			}
		}

		// Needs at least 8 delimiters; e.g. "a;b;c;d;e;f;g;PAT;TAG;CODE;" gives k=10, pattern PAT,
		// tag TAG, code CODE.
		if (k - 1 > nMinParamsNum) // sConfigLine contains at least 8 delimiters.
		{
			sErrorMatchPattern = sConfigLine.substring(nIdx[0] + 1, nIdx[1]);
			// A zero slot means that delimiter is missing, so the tag or code keeps its empty
			// default.
			if (nIdx[2] > 0)
				sErrorTag = sConfigLine.substring(nIdx[1] + 1, nIdx[2]);
			if (nIdx[3] > 0)
				sErrorCode = sConfigLine.substring(nIdx[2] + 1, nIdx[3]);
		} else {
			logger.visualizeLog(false, Logger.is("INFO"),
					"Found FB button [" + getName().toString() + "] with no custom code and tag. Will report all errors when pressed.");
		}
		// Negative when the line has fewer than six delimiters, which the constructor reports.
		return k - nMinParamsNum;
	}
}
