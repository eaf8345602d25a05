/*
 * Parses device capabilities files on one background thread, in the order their paths are posted.
 * The first call to queueNewDeviceCapsEvent creates the shared queue and starts the thread, and
 * every call may then post a path. For each path, run parses the file into a new DMDeviceCaps. A
 * file with any recorded error is logged and dropped, and a file without errors is handed to
 * AccessRequestRunner.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.util.ObjectQueue;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

/**
 * Single background thread that parses queued device capabilities files in posting order and
 * hands each good one to AccessRequestRunner.
 */
public class DMDeviceCapsCacheCreator implements Runnable {
	private static ObjectQueue queue;
	private static DMDeviceCapsCacheCreator capsCreator;

	/**
	 * Synchronized so that two first callers can't each create a queue and a thread.
	 */
	public static synchronized void queueNewDeviceCapsEvent(String xmlFilePath) {
		if (capsCreator == null) {
			queue = new ObjectQueue();
			capsCreator = new DMDeviceCapsCacheCreator();
			new Thread(capsCreator).start();
		}
		// A null or empty path still starts the thread on a first call, but nothing is queued.
		if (xmlFilePath != null && xmlFilePath.length() > 0)
			queue.postObject(xmlFilePath);
	}

	public void run() {
		while (true) {
			String xmlFilePath = (String) queue.waitForObject();
			// Each file gets a fresh DMDeviceCaps, so errors from an earlier file never carry
			// over.
			DMDeviceCaps caps = new DMDeviceCaps(xmlFilePath);
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities or DTDs from the caps file
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.newSAXParser().parse(new File(xmlFilePath), new DeviceCapsXMLHandler(caps));
			} catch (Exception e) {
				// A parse failure lands in the same error buffer as the handler's own errors, so
				// the single check below covers both.
				caps.configErrMsgs.append("\nCan't parse device caps file " + xmlFilePath + ": " + e);
			}
			// Any error at all drops the whole file rather than using what parsed.
			if (caps.configErrMsgs.length() > 0) {
				DMStarter.log(9, "\nDevice caps file " + xmlFilePath + " is not used:" + caps.configErrMsgs);
			} else {
				AccessRequestRunner.newDeviceCapsReady(caps);
			}
		}
	}
}
