/*
 * Asks the billing service in one synchronous call whether subscription items are supported, and
 * passes the yes or no to SupportResultHandler.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;
import com.nordanix.googleiap.Consts;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.SupportResultHandler;

public class CheckSubscriptionSupportedRequest extends GluGoogleIAP.BillingRequest
{
	/**
	 * Asks the billing service whether subscriptions are supported.
	 * The answer is passed on to SupportResultHandler.
	 */
	public CheckSubscriptionSupportedRequest()
	{
		super(-1);

		Debug.log("~~ CheckSubscriptionSupported");
	}

	@Override
	protected long run() throws RemoteException
	{
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED", 2);
		request.putString("ITEM_TYPE", "subs");

		Bundle response = GluGoogleIAP.m_billingService.sendBillingRequest(request);

		int responseCode = response.getInt("RESPONSE_CODE");
		Debug.log("CheckSubscriptionSupported response code: "+ResponseCode.valueOf(responseCode)+"  packageID="+GameLet.instance.getPackageName());
		// Support is true only when the numeric code equals the ordinal of RESULT_OK, so this
		// relies on ResponseCode's declaration order matching the service's codes.
		SupportResultHandler.checkSubscriptionSupportedResponse(responseCode == ResponseCode.RESULT_OK.ordinal());

		// The answer has already been delivered above, so the invalid request id is returned
		// instead of one read from the response.
		return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
	}
}
