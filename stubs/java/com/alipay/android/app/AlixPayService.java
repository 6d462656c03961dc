package com.alipay.android.app;

/**
 * Stand-in for Alipay's secure payment app (MSP, package com.alipay.android.app), a billing service
 * that can't be had here. MobileSecurePayer hands it the signed order string; it answers as the app
 * does when the user backs out: resultStatus 6001 (canceled), unpaid. Only a test's own call to
 * setPaid(true) makes it answer paid: resultStatus 9000 with the order echoed and success="true".
 */
public final class AlixPayService {

	private static boolean sPaid = false;

	private AlixPayService() {
	}

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static String pay(String orderInfo) {
		if (sPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
