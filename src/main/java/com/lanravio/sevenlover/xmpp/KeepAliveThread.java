/*
 * Runs as a background loop that wakes every 30 minutes. If no packet has been recorded through
 * processPacket for over 15 minutes, and the network is up and the client connected, it sends a
 * Ping and waits up to Smack's keep-alive interval for any packet. With no reply it asks the
 * client to reconnect. The loop ends when interrupt clears keepRunning.
 */
package com.lanravio.sevenlover.xmpp;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.xmpp.packet.Ping;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Packet;

public class KeepAliveThread extends Thread implements PacketListener {

	private static final String LOGTAG = Logger.LogUtil
			.makeLogTag(KeepAliveThread.class);
	/**
	 * Volatile so the loop sees the write made by interrupt on another thread.
	 */
	public volatile boolean keepRunning = true;
	public static final int sleepTime = 30 * 60 * 1000;
	private XmppClient xmppClient;
	private long lastActiveTime = System.currentTimeMillis();

	public KeepAliveThread(XmppClient xmppClient) {
		this.xmppClient = xmppClient;
	}

	@Override
	public void run() {
		super.run();
		Logger.i("keep alive thread start...");
		while (keepRunning) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (!keepRunning) {
					return;
				}
			}
			
			// E.g. the last packet 20 minutes ago leads to a ping; 10 minutes ago only logs.
			if(System.currentTimeMillis() - lastActiveTime > 15 * 60 * 1000){
 				
 				try{	
					if (NetworkUtil.isNetworkAvailable(DateApplication.getInstance()
							.getApplicationContext())) {
						Logger.i("keep alive thread check... isconnect?"
								+ xmppClient.isConnected());
						if (xmppClient.isConnected()) {
							
							Ping ping = new Ping();
							// A null filter accepts every packet, so any incoming packet counts as
							// the reply. The collector is created before sending so that a fast
							// reply is not missed.
							PacketCollector collector = xmppClient.getConnection().createPacketCollector(null);
							Logger.i("keep alive send packet:" + ping.toXML());
							xmppClient.getConnection().sendPacket(ping);
			
							Packet reply = collector.nextResult(SmackConfiguration.getKeepAliveInterval());
							// Unregisters the collector whether or not a reply came.
							collector.cancel();
							if(reply == null){
								Logger.i("no response from server...");
								xmppClient.reconnect();
							
							}else{
								Logger.i(LOGTAG,
										"keep alive thread receive packet="
												+ reply.toXML());
							}
						}
					}
				}catch(Exception e){
					
					 
 				}
			}else{
				Logger.i("actived...");
			}
		}
	}


	@Override
	public void interrupt() {
		// The flag is cleared before interrupting, so the catch in run sees false and returns.
		keepRunning = false;
		super.interrupt();
	}

	@Override
	public void processPacket(Packet packet) {
		Logger.i("set lastActiveTIme");
		
		lastActiveTime = System.currentTimeMillis();
		
	}

}
