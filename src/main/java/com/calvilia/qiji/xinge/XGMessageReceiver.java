/*
 * Receives push-service callbacks for registration, tag changes, notification display and clicks,
 * and text messages, and turns each result into a status string. The status strings go through
 * showToast, and some are also logged. The click handler also shows its own toast and reads a
 * "key" field from the custom JSON payload. Text messages are the only path that feeds the app:
 * when a user is logged in, the '#'-separated content is parsed into an S3 record and handed to a
 * new SHandler.
 */
package com.calvilia.qiji.xinge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calvilia.qiji.Application;
import com.calvilia.qiji.services.entity.S3;
import com.calvilia.qiji.services.entity.SHandler;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGMessageReceiver extends XGPushBaseReceiver {
    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

    private final String LOG_TAG = "xg.push";

    // 通知展示
   @Override
   public void onNotifactionShowedResult(Context context,
                                                XGPushShowedResult notifiShowedRlt) {
       // Both arguments are required; if either is null the callback ends without building any
       // text.
       if(context == null || notifiShowedRlt == null){
           return;
       }
       String text = "您有1条新消息, " + "通知被展示 ， " + notifiShowedRlt.toString();
       showToast(context, text);
   };
    //反注册结果
	@Override
    public void onUnregisterResult(Context context, int errorCode) {
        if(context == null){
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        showToast(context, text);
    }

    //设置标签结果
	@Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if(context == null){
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            // The tag name is quoted in the message, so a null tagName shows as "null".
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        showToast(context, text);
    }

    //删除标签结果
	@Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if(context == null){
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LOG_TAG, text);
        showToast(context, text);
    }
 
	
	
    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override 
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action types other than clicked or deleted leave text empty, so an empty string is
		// logged and passed on below.
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			// 通知被清除
			text = "通知被清除 :" + message;
		}
		// This toast calls Toast directly, so unlike the showToast path it is actually displayed.
		Toast.makeText(context, "广播接收到通知被点击:" + message.toString(),
				Toast.LENGTH_SHORT).show();
		// 获取自定义key-value
        String customContent = message.getCustomContent();
        // Empty or missing custom content skips parsing; malformed JSON only prints a stack trace,
        // and the click is still logged below.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                // key为前台配置的key
                if (!customJson.isNull("key")) {
                    String value = customJson.getString("key");
                    Log.d(LOG_TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LOG_TAG, text);
        showToast(context, text);
	}
	 
	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) { 
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode; 
		}
		showToast(context, text);
	}

	// 消息接收
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
 
		// Messages that arrive while no user is logged in are dropped without parsing.
		if(Application.logined){
			try {
				String info = message.getContent();
				if(info != null){
					// Content must hold at least seven '#'-separated fields in the order tid, nid,
					// rawY, rawX, category, address, locateTime. For example
					// "t9#4#300#500#2#home#123" gives nid 4, rawY 300, rawX 500, category 2 and
					// locateTime 123. Extra fields are ignored, but an address containing '#'
					// shifts locateTime onto part of the address.
					String[] items = info.split("#");
					S3 s3 = new S3();
					s3.setTid(items[0]);
					s3.setNid(Integer.parseInt(items[1]));
					s3.setRawY(Long.parseLong(items[2]));
					s3.setRawX(Long.parseLong(items[3]));
					s3.setCategory(Integer.parseInt(items[4]));
					s3.setAddress(items[5]);
					s3.setLocateTime(Long.parseLong(items[6]));
					// A new handler is built for each message, using the receiver's context.
					SHandler handler = new SHandler(context);
					handler.onS3(s3);
				} 
			} catch (Exception e) {
				// This is reached on too few fields, a non-numeric number field or a null message;
				// in each case the record is not delivered.
				e.printStackTrace();
			}
		}
	}

    // Toasts are intentionally not shown.
    private void showToast(Context context, String text) {
    }
}
