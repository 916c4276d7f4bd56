/*
 * Runs on the phone and answers messages from a paired wearable: it routes each message by its
 * path, runs car commands over HTTP for the account's in-progress order, and replies to the node
 * that sent it. A connect message gets a user-status reply on USERINFO_PATH, and an action message
 * gets a result on ACTION_PATH that carries either a success constant or the server's error text.
 * Every reply, including the ones sent later from network callbacks, goes through the one
 * GoogleApiClient that onCreate builds and connects.
 */
package com.velvovex.hirecar.wear;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestController;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.wear.msg.WearDataPath;
import com.velvovex.wear.msg.WearMsgActionBean;
import com.velvovex.wear.msg.WearMsgUserinfoBean;

public class WearableService extends WearableListenerService {
	private static String TAG = "WearableService->";

	/**
	 * Static so the anonymous network callbacks can send replies. It is rebuilt and connected on
	 * each onCreate, and disconnected on onDestroy.
	 */
	private static GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate() {
		super.onCreate();

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(final MessageEvent messageEvent) {
		super.onMessageReceived(messageEvent);
		// Logs the payload decoded as text so that you can read the string commands.
		Log.i("dev", TAG + "Service->onMessageReceived:" + messageEvent + "msg:" + new String(messageEvent.getData()));
		final byte[] msg = messageEvent.getData();
		String path = messageEvent.getPath();
		// Paths other than the two handled ones fall through to the default case and get no reply.
		switch (path) {
		case WearDataPath.CONNECT_PATH:
			// The source node id is passed along so that the reply goes back only to the wearable
			// that asked.
			sendUserInfo(messageEvent.getSourceNodeId());
			break;
		case WearDataPath.ACTION_PATH:
			// 根据收到的消息进行相应操作
			doOrderAction(messageEvent.getSourceNodeId(), msg);
			break;
		default:break;

		}

	}

	/**
	 * Tests the payload against each action string in turn; a null or unrecognised payload starts
	 * no request and sends no reply.
	 */
	private void doOrderAction(final String nodeId, final byte[] msgData) {
		if (msgData != null) {
			if (WearMsgActionBean.isOpenDoor(msgData)) {
				openCarDoor(nodeId);
			} else if (WearMsgActionBean.isFindCar(msgData)) {
				findCar(nodeId);
			} else if (WearMsgActionBean.isCloseDoor(msgData)) {
				closeCarDoor(nodeId);
			}
		}
	}

	/**
	 * Acts on the order id that AccountManager holds as in progress; the success or failure reply
	 * is sent to nodeId once the request finishes.
	 */
	private void openCarDoor(final String nodeId) {
		HttpRequestController.openCarDoor(AccountManager.getInstance().getProgressOrderID(),
				new NetworkCallBack<BaseEntity>(BaseEntity.class)
		{

			@Override
			public void doSuccess(BaseEntity object) {
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, WearMsgActionBean.RESULT_OPEN_DOOR_SUCCESS.getBytes());
			}

			@Override
			public void doFailure(int errorCode, String errorString) {
				// The server's error text is forwarded as-is, so the wearable can tell failure
				// only because the text differs from RESULT_OPEN_DOOR_SUCCESS.
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, errorString.getBytes());
			}

			@Override
			public Dialog getDialog() {
				// No progress dialog is supplied, because the request is made from a service.
				return null;
			}
		}
		);
	}


	/**
	 * Follows the same request-and-reply pattern as openCarDoor, with RESULT_FIND_CAR_SUCCESS as
	 * the success reply.
	 */
	private void findCar(final String nodeId) {
		HttpRequestController.findCar(AccountManager.getInstance().getProgressOrderID(),
				new NetworkCallBack<BaseEntity>(BaseEntity.class){

			@Override
			public void doSuccess(BaseEntity object) {
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, WearMsgActionBean.RESULT_FIND_CAR_SUCCESS.getBytes());
			}

			@Override
			public void doFailure(int errorCode, String errorString) {
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, errorString.getBytes());
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		}
		);
	}


	/**
	 * Follows the same pattern again, with RESULT_CLOSE_DOOR_SUCCESS as the success reply.
	 */
	private void closeCarDoor(final String nodeId) {
		HttpRequestController.closeCarDoor(AccountManager.getInstance().getProgressOrderID(),
				new NetworkCallBack<BaseEntity>(BaseEntity.class){

			@Override
			public void doSuccess(BaseEntity object) {
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, WearMsgActionBean.RESULT_CLOSE_DOOR_SUCCESS.getBytes());
			}

			@Override
			public void doFailure(int errorCode, String errorString) {
				Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, WearDataPath.ACTION_PATH, errorString.getBytes());
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		}
		);
	}



	/**
	 * Sends exactly one of four statuses: NOT_LOGIN right away, or, after updateUserInfo finishes,
	 * RENT_CAR, NOT_RENT_CAR or USERINFO_ERROR.
	 */
	private void sendUserInfo(final String nodeId) {
		if (!AccountManager.getInstance().isLoined()) {
			Wearable.MessageApi.sendMessage(mGoogleApiClient,
					nodeId, WearDataPath.USERINFO_PATH, WearMsgUserinfoBean.NOT_LOGIN.getBytes());
			// Returning here skips the refresh, because a signed-out account has no user info to
			// update.
			return;
		}
		AccountManager.getInstance().updateUserInfo(null, new AccountManager.ActionAfterUpdateUserInfo() {
			@Override
			public void doIfAccountStatusCorrect() {
				// The order check runs only after updateUserInfo reports success; for example, an
				// empty or null progress order id gives not_rent_car, and any other id gives
				// rent_car.
				Wearable.MessageApi.sendMessage(mGoogleApiClient,
						nodeId, WearDataPath.USERINFO_PATH, TextUtils.isEmpty(AccountManager.getInstance().getProgressOrderID()) ? WearMsgUserinfoBean.NOT_RENT_CAR.getBytes() : WearMsgUserinfoBean.RENT_CAR.getBytes());
			}

			@Override
			public void doFailure() {
				Wearable.MessageApi.sendMessage(mGoogleApiClient,
						nodeId, WearDataPath.USERINFO_PATH, WearMsgUserinfoBean.USERINFO_ERROR.getBytes());
			}
		});
	}

	/**
	 * Peer connection changes are only logged, and no status is pushed on connect.
	 */
	@Override
	public void onPeerConnected(Node peer) {
		Log.i("dev", TAG + "onPeerConnected: " + peer);
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		Log.i("dev", TAG + "onPeerDisconnected: " + peer);
	}

}
