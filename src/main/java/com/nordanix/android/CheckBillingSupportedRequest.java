/*
 * Billing request that asks the bound billing service whether in-app billing is supported, then
 * records the yes or no answer in SupportResultHandler.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;
import com.nordanix.googleiap.ResponseCode;
import com.nordanix.googleiap.ResultConstants;
import com.nordanix.googleiap.SupportResultHandler;

public class CheckBillingSupportedRequest extends GluGoogleIAP.BillingRequest
{
	public CheckBillingSupportedRequest()
	{
		super(-1);
		Debug.log("~~ CheckBillingSupported");
	}
	
	protected long run() throws RemoteException
	{
		Debug.log("Running CheckBillingSupported");
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED", 1);
		// Synchronous call to the remote service; a RemoteException propagates out of run.
		Bundle response = GluGoogleIAP.m_billingService.sendBillingRequest(request);
		int responseCode = response.getInt("RESPONSE_CODE");
		Debug.log("CheckBillingSupported response code: " + ResponseCode.fromCode(responseCode) + "  packageID=" + GameLet.instance.m_packageID);
		// Support is true only when the code matches RESULT_OK's ordinal; every other code counts
		// as unsupported.
		SupportResultHandler.setBillingSupported(responseCode == ResponseCode.RESULT_OK.ordinal());
		// This check tracks no purchase, so no real request id is returned.
		return ResultConstants.INVALID_REQUEST_ID;
	}
}
