/*
 * Robolectric tests of SMS data reporting against a local PaymentReportServer. setUp clears the
 * report manager and IP manager singletons through reflection and points unipay.server at the
 * server; tearDown points it at port 1. Reports are answered on other threads, so await polls
 * while idling the main looper. Each test then checks the manager's queue, the network manager's
 * running map and the server's records.
 */
package com.tencent.unipay.offline.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nordanix.stubs.PaymentReportServer;
import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.network.TencentUnipayHttpHandle;
import com.tencent.unipay.offline.network.TencentUnipayNetworkManager;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportAns;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportReq;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DataReportTest {
	/**
	 * Shared by all tests: created on first use and stopped only after the class, while its
	 * records are cleared before each test.
	 */
	static PaymentReportServer server;
	Activity game;
	TencentUnipaySMSDataReportManager m;
	/**
	 * The network manager's own map, which is not reset between tests, so each test waits for it
	 * to empty.
	 */
	HashMap running = TencentUnipayNetworkManager.getInstance().httpReqMap;

	@Before
	public void setUp() throws Exception {
		if (server == null) server = new PaymentReportServer();
		server.records.clear();
		point(server.port());
		game = Robolectric.buildActivity(Activity.class).setup().get();
		TencentUnipayAPI.fromActivity = game;
		// Clearing each static instance field makes getInstance build a fresh manager for this
		// test's activity.
		for (Class c : new Class[] { TencentUnipaySMSDataReportManager.class, TencentUnipayIPManager.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		TencentUnipayDataInterface.singleton().setOfferId("1450000001");
		// Env 0 selects the first path given to setUrl.
		TencentUnipayDataInterface.singleton().setEnv(0);
		TencentUnipayIPManager.getInstance(game).init();
		m = TencentUnipaySMSDataReportManager.getInstance(game);
	}

	@After
	public void tearDown() {
		// Port 1 on the loopback address; recordStaysQueuedWhenServerFails depends on sends to it
		// failing.
		point(1);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static void point(int port) {
		System.setProperty("unipay.server", "127.0.0.1:" + port);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so queued
		// answers run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so a timeout fails the test here.
		assertTrue(done.getAsBoolean());
	}

	static TencentUnipaySMSDataReport record(String id) {
		TencentUnipaySMSDataReport r = new TencentUnipaySMSDataReport();
		r.sequenceId = id;
		return r;
	}

	@Test
	public void paymentEventReachesServerAndLeavesQueue() throws Exception {
		TencentUnipayTools.setDataReport(TencentUnipaySMSDataReportManager.SMS_SEND_SUCC, "x");
		assertEquals(1, m.reports.size());
		await(() -> m.reports.isEmpty() && running.isEmpty());
		assertEquals(1, server.records.size());
		String r = server.records.get(0);
		// The record starts with the offer id and record0, followed by fields in number=value
		// form.
		assertTrue(r, r.startsWith("1450000001 record0=3=") && r.contains("|8=TencentUnipaySMS|") && r.contains("|46=x|"));
	}

	@Test
	public void waitingRecordsGoInPackagesOfTwelve() throws Exception {
		// Thirteen records go out as two requests, twelve in the first package and one in the
		// second.
		for (int i = 0; i < 13; i++) m.insertData("t", record("s" + i));
		m.report();
		assertEquals(2, running.size());
		await(() -> m.reports.isEmpty() && running.isEmpty());
		assertEquals(13, server.records.size());

		for (int i = 0; i < 25; i++) m.insertData("t", record("s" + i));
		ArrayList packages = new ArrayList();
		// 25 records give three packages: 12, 12 and 1, so the last starts with num=1.
		assertEquals(3, m.getReportRecord(packages));
		assertTrue(((String) packages.get(2)).startsWith("num=1&record0="));
	}

	@Test
	public void recordStaysQueuedWhenServerFails() throws Exception {
		point(1);
		TencentUnipayTools.setDataReport(TencentUnipaySMSDataReportManager.SMS_SEND_FAIL, "");
		await(() -> running.isEmpty());
		assertEquals(1, m.reports.size());
		assertTrue(game.getSharedPreferences("TencentUnipay", 0).getAll().containsValue(1));
	}

	@Test
	public void saveAndLoadKeepEveryField() throws Exception {
		TencentUnipaySMSDataReport r = new TencentUnipaySMSDataReport();
		int i = 0;
		// Gives every public field a distinct value: ints 1, 2, 3 and so on, and strings made from
		// the field name and the counter; money is left unchanged.
		for (Field f : r.getClass().getFields()) {
			if (f.getType() == int.class) f.set(r, ++i);
			else if (!f.getName().equals("money")) f.set(r, f.getName() + ++i);
		}
		r.billingIndex = "";
		m.insertData("t", r);
		// destory empties the queue in memory; init must then load the saved record back.
		m.destory();
		assertTrue(m.reports.isEmpty());
		m.init();
		assertEquals(1, m.reports.size());
		for (Field f : r.getClass().getFields()) assertEquals(f.get(r), f.get(m.reports.get(0)));
		await(() -> m.reports.isEmpty());
		assertEquals(1, server.records.size());
	}

	@Test
	public void failingAddressIsSkippedAndSuccessResetsIt() {
		TencentUnipayIPManager ips = TencentUnipayIPManager.getInstance();
		String[] preset = { "203.0.113.10", "203.0.113.11", "203.0.113.12" };
		// Three failures for each of the three preset addresses make getCanUseIP fall through to
		// 203.0.113.20.
		for (String ip : preset) for (int i = 0; i < 3; i++) ips.setIpState(ip, false);
		assertEquals("203.0.113.20", ips.getCanUseIP(""));
		// A success on the first preset address, followed by init, makes that address the one
		// chosen again.
		ips.setIpState(preset[0], true);
		ips.init();
		assertEquals(preset[0], ips.getCanUseIP(""));
	}

	@Test
	public void emptyUrlSendsNothing() {
		TencentUnipayDataReportReq req = new TencentUnipayDataReportReq();
		req.setHttpAns(new TencentUnipayDataReportAns(TencentUnipayHttpHandle.getInstance(), new TencentUnipayRecordRemoveObserver(m), running, "k"));
		req.startService("s", "");
		assertTrue(running.isEmpty());
	}

	@Test
	public void offlineRecordOnlyQueues() {
		// With no active network, the record is only queued and no request starts.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TencentUnipayTools.setDataReport(TencentUnipaySMSDataReportManager.SMS_SEND, "");
		assertEquals(1, m.reports.size());
		assertTrue(running.isEmpty());
	}
}
