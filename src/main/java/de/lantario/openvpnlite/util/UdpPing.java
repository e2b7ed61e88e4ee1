/*
 * Measures UDP round-trip quality to a server on port 4000 and returns a score and a text log.
 * pingResult opens the socket, starts a thread that runs send, and then reads replies on the
 * calling thread. Both threads share the socket, the sendTime and isReceived arrays and the debug
 * buffer. The score is the summed latency of the replies, plus a fixed penalty for each packet
 * that never came back.
 */
package de.lantario.openvpnlite.util;

import android.util.Log;
import android.util.Pair;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UdpPing {
    private String TAG = "UdpPing";
    private final int DATA_LEN = 4096;
    private final int PING_TIME_MILL = 2*1000;
    private final int PING_NUM = 20;
    byte[] inBuff = new byte[DATA_LEN];
    private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
    private DatagramPacket outPacket = null;
    
    // both the sender and the receiver append to it
    private StringBuffer debugInfo = new StringBuffer();
    private int latency = 0;
    /**
     * Indexed by the four-digit packet number, so the mark in a reply selects the slot of its own
     * packet.
     */
    private Long[] sendTime = new Long[PING_NUM];
    private boolean[] isReceived = new boolean[PING_NUM];
    DateFormat df = new SimpleDateFormat("dd HH:mm:ss - SSS");
    
    public Pair<Integer, String> pingResult(final String serverIp) {
	try {
	    socket = new DatagramSocket();
	    // Starts the deadline clock before the sender runs; the sender then stamps this slot with
	    // packet 0's own send time.
	    sendTime[0] = System.currentTimeMillis();
	    Thread sendData = new Thread(new Runnable() {
		public void run() {
		    try {
			send(serverIp);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    });
	    sendData.start();
	    // Each receive gives up after 300 ms, so the loop keeps checking the deadline even when no
	    // reply arrives.
	    socket.setSoTimeout(300);
	    latency = 0;
	    int time = 0;
	    // at most 25 receive attempts, all within the ping window
	    while ((time++) < PING_TIME_MILL/80) {
		if (System.currentTimeMillis() - sendTime[0] > PING_TIME_MILL) break;
		try {
		    socket.receive(inPacket);
		    // each 8-byte entry is "packNNNN"; the last 4 bytes hold the index
		    for(int i=0; i<inPacket.getLength()/8; i++) {
			// For the entry "pack0007", the four bytes after the prefix are "0007", which parses
			// to 7.
			String receiveMark = new String(inBuff, i*8+"pack".length(), 4);
			int mark = Integer.valueOf(receiveMark);
			final long receiveTime = System.currentTimeMillis();
			debugInfo.append(String.format(Locale.ENGLISH, "receive pack%04d in %d milliseconds \n", mark, receiveTime - sendTime[mark]));
			// A duplicate reply is still logged, but its latency is added only once.
			if (!isReceived[mark]) {
			    isReceived[mark] = true;
			    latency += (receiveTime - sendTime[mark]);
			}
		    }
		} catch (SocketTimeoutException e) {
		}
	    }
	    Log.i(TAG, "Receive finish");
	} catch (Exception e) {
	    debugInfo.append(e.toString());
	    e.printStackTrace();
	} finally {
	    if (socket != null) socket.close();
	}
	
	// every lost packet adds a large penalty
	for (int i = 0; i < PING_NUM; i++) {
	    // For example, 18 replies totalling 900 ms score 900 + 2 × 1000000 = 2000900, so any loss
	    // outweighs any latency.
	    if (!isReceived[i]) latency += 1000000;
	}
	return Pair.create(latency, debugInfo.toString());
    }
    
    /**
     * send uses this field, so pingResult must open the socket before it starts the sender thread.
     */
    DatagramSocket socket = null;
    public void send(String serverIp) {
	try {
	    outPacket = new DatagramPacket(new byte[0], 0, InetAddress.getByName(serverIp), 4000);
	    for (int i = 0; i < PING_NUM; i++) {
		byte[] buff = String.format(Locale.ENGLISH, "pack%04d",i).getBytes();
		final long start = System.currentTimeMillis();
		sendTime[i] = start;
		isReceived[i] = false;
		debugInfo.append(String.format(Locale.ENGLISH, "pack%04d  send at %s\n", i, df.format(new Date(start))));
		outPacket.setData(buff);
		socket.send(outPacket);
		// The 15 ms gap spreads the 20 packets over about 300 ms.
		Thread.sleep(15);
	    }
	    Log.i(TAG, "send finish");
	} catch (Exception e) { 
	    e.printStackTrace();
	}
    }
    
}
