// Stand-in for the old QQ SDK (a sign-in service that no registry serves); see tauth/Tencent.java.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
