/*
 * Settings screen whose update entry runs a manual version check through UmengUpdateAgent, showing
 * a progress dialog until the listener receives a result; the back button simply closes the
 * screen.
 */
package com.qualatec.headportrait;

import android.os.Bundle;
import android.view.View;

import com.qualatec.headportrait.dialog.RollProgressDialog;
import com.qualatec.headportrait.util.ToastShow;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class ActivitySetting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_activity_setting);
		findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wi-Fi-only mode and the automatic popup are turned off for this manual check, so
				// the listener below handles the response itself.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				RollProgressDialog.showNetDialog(ActivitySetting.this, "正在检查应用版本");
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			        public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			        	RollProgressDialog.dismissNetDialog(ActivitySetting.this);
			            // Status 0 shows the update dialog with the response; 1 and 3 show toasts
			            // for already up to date and for timed out; any other status shows
			            // nothing.
			            switch (updateStatus) {
			            case 0: 
			                UmengUpdateAgent.showUpdateDialog(ActivitySetting.this, updateInfo);
			                break;
			            case 1:
			            	ToastShow.ShowLongMessage("您已经是最新版本了",ActivitySetting.this);
			                break;
			            case 3:
			            	ToastShow.ShowLongMessage("检查最新版本超时",ActivitySetting.this);
			                break;
			            default:
			                break;
			            }
			            // Restores Wi-Fi-only mode once a response arrives, whatever the status.
			            UmengUpdateAgent.setUpdateOnlyWifi(true);
			        }
			    });
				UmengUpdateAgent.update(ActivitySetting.this);
			}
		});
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
