/*
 * Turns earbud reports into notifications and forwards requests to the earbud. The constructor
 * registers the manager as a filter on the given CommandSender, so accept sees the responses that
 * sender passes to its filters. For command 568, the second data byte is mapped to an event name,
 * which is sent with the earbud's addresses through BaseCommandServer. handleRequest passes model
 * and operation data to the same sender, and release unregisters the filter.
 */
package app.rallelix;

import protocol.CommandResponse;

import command.CommandSender;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.server.feature.fast_learning.FastLearningResponse;

import app.ixdazo.ByteCodec;
import app.tws.server.BaseCommandServer;
import app.util2.TwsLog;

import callback.Filter;
import rallelix.RalleLixReportListener;

public class RalleLixManager implements Filter {
	private static final String TAG = "RalleLixManager";
	private CommandSender controller;

	public RalleLixManager(CommandSender controller) {
		this.controller = controller;
		controller.addFilter(this);
	}

	private String parseEvent(byte[] data) {
		String event = null;
		try {
			// Only data[1] is read. A shorter array throws an exception, which is logged, and null
			// is returned. Any code other than 1, 2, 3, -1 or -2 also yields null.
			switch (data[1]) {
				case 1:
					event = "pinch";
					break;
				case 2:
					event = "pinch_twice";
					break;
				case 3:
					event = "swipe_up";
					break;
				case -1:
					event = "noise_reduction";
					break;
				case -2:
					event = "transparent";
					break;
				default:
					event = null;
					break;
			}
		} catch (Exception e) {
			TwsLog.errorWithThrowable(TAG,"getEvent: ",e);
		}
		return event;
	}

	/**
	 * After release the controller is null, so handleRequest's set operations must run before it.
	 */
	public void release() {
		controller.removeFilter(this);
		controller = null;
	}

	private void sendEvent(String operation, String event) {
		VivoAdapterService mVivoAdapterService = VivoAdapterService.getInstance();
		if(mVivoAdapterService == null) {
			TwsLog.error(TAG, "notify adapterService is null !");
			return;
		}
		// Each lookup stops with an error log when it finds null, so no notification is sent
		// without an attribute to take the addresses from.
		EarbudStatus leftEarbudStatus = mVivoAdapterService.getEarbudManager().getStatus();
		if(leftEarbudStatus == null) {
			TwsLog.error(TAG, "isPrimary status is null !");
			return;
		}
		EarbudAttr earbudAttr = leftEarbudStatus.getAttr();
		if(earbudAttr == null) {
			TwsLog.error(TAG, "isPrimary attr is null !");
			return;
		}
		FastLearningResponse response = new FastLearningResponse();
		response.setMac(earbudAttr.getMac());
		response.setPeer(earbudAttr.getPeer());
		response.setEvent(event);
		// The notification address falls back to empty when there is no MAC, while the response
		// keeps the value returned by getMac.
		String address = earbudAttr.getMac() != null ? earbudAttr.getMac() : "";
		BaseCommandServer.sendNotification(RalleLixReportListener.class, operation, address, response);
	}

	@Override
	public boolean accept(CommandResponse response) {
		TwsLog.info(TAG, "handleEarbudResponse command: " + ByteCodec.formatCommand(response.getCommand())
				+ ", data: " + ByteCodec.toHexString(response.getData()));
		int command = response.getCommand();
		byte[] data = response.getData();
		boolean accepted = false;
		if(data == null) {
			return accepted;
		}
		switch (command) {
			// fast learning report sent by the earbud
			case 568:
				try {
					// An unknown event still sends a report, as invalid_data, but accept returns
					// false for it. Example: data whose second byte is 3 sends swipe_up and
					// returns true.
					String event = parseEvent(data);
					accepted = event != null;
					sendEvent("fast_learning_report_operation", event == null ? "invalid_data" : event);
				} catch (Exception e) {
					TwsLog.errorWithThrowable(TAG,"handleEarbudResponse: ",e);
				}
				break;
		}
		return accepted;
	}

	public boolean handleRequest(String operation, byte[] data) {
		TwsLog.info(TAG, "handleRequest command: " + operation + ", data: " + ByteCodec.toHexString(data));
		// Switching on a null operation throws NullPointerException. The inquire operation returns
		// true without sending anything; unknown operations return false.
		switch (operation) {
			case "fast_learning_inquire_model":
				return true;
			case "fast_learning_set_model":
				controller.setRalleLixModel(data);
				return true;
			case "fast_learning_set_operation":
				controller.setRalleLixOperation(data);
				return true;
		}
		return false;
	}
}
