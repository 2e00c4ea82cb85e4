/*
 * Keeps SMS payment report records in memory, saves them to a private file and uploads them.
 * Records enter through insertData, which skips duplicate sequenceIds; it is called directly, from
 * reportOneRecord, or from loadSMSDataReport reading the file saved by saveSMSDataReportToFile.
 * report splits the list into packages of up to 12 through getReportRecord, which also stores each
 * package's sequenceIds in reportBatches under its index. The response observers then remove
 * acknowledged records, and destory writes whatever remains back to the file.
 */
package com.tencent.unipay.offline.tools;

import android.content.Context;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.network.TencentUnipayHttpHandle;
import com.tencent.unipay.offline.network.TencentUnipayNetworkManager;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportAns;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportReq;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 短信数据上报
 * 
 */

public class TencentUnipaySMSDataReportManager {
	
	private static TencentUnipaySMSDataReportManager instance = null;
	
	private Context context;
	public static final String SMSREPORTTYPE = "TencentUnipaySMS";	//数据上报的类型  短信
	public static final String SMS_SEND = "sdk.sms.send";
	public static final String SMS_SEND_SUCC = "sdk.sms.sendsucc";
	public static final String SMS_SEND_FAIL = "sdk.sms.sendfail";
	public static final String SMS_SEND_CANCEL = "sdk.sms.sendcancel";
	public static final String SMS_SHOW = "sdk.sms.show";
	
	/**
	 * Pending TencentUnipaySMSDataReport records, unique by sequenceId; observers remove
	 * acknowledged ones, and saveSMSDataReportToFile writes whatever remains.
	 */
	List reports = new ArrayList();	//上报数据的集合
	/**
	 * Maps a package index string ("0", "1" and so on) to the list of sequenceIds in that package;
	 * each getReportRecord call overwrites keys with the same index.
	 */
	HashMap reportBatches = new HashMap();	//保存 是批量上报数据的 集合
	/**
	 * Set only by loadSMSDataReport, and true only when at least one saved line was read back.
	 */
	private boolean hasUnsentData = false;	//是否有未上报的 短信上报数据
	
	private TencentUnipaySMSDataReportManager(){}

	/**
	 * The Context from the first call is kept for the singleton's lifetime; Contexts passed to
	 * later calls are ignored.
	 */
	public static TencentUnipaySMSDataReportManager getInstance(Context context){
		if(instance == null){
			instance = new TencentUnipaySMSDataReportManager();
			instance.context = context;
		}
		
		return instance;
	}
	
	public void clearData()
	{
		reports.clear();
	}
	
	/**
	 * Saving has to come before clearData, or the file would be rewritten empty.
	 */
	public void destory() 
	{
		saveSMSDataReportToFile();
		clearData();
	}
	
	public boolean getIsUnsentSMSData()	//获得 是否有未上报的 短信上报数据
	{
		return instance.hasUnsentData;
	}
	
	public int getReportRecord(ArrayList records)	//获得 上报的数据字符串
	{
		// The caller's list is emptied first, so it ends up holding exactly one string per
		// package, in package order.
		records.clear();
		
		int reportCount = reports.size();	//得到要上报的 短信上报数据的 数量
		if(reportCount > 0){	//如果要上报的 短信上报数据的 数量 大于零
			// Example: 25 records give (25+11)/12 = 3 packages, holding 12, 12 and 1.
			int packageCnt = (reportCount + 11) / 12;	//根据要上报 短信上报数据表示的的 数量，按 12条分割，可得（12 条）多少个包（除不净 剩余的也算是一个包）
			
			StringBuffer sb = new StringBuffer();	//用于 保存 上报数据的字符串
			for (int i = 0; i < packageCnt; i++) {	//根据 分割的包数量，进行 循环
				int num = 0;	//用于 计数每一个 包中有多少数据
				ArrayList datas = new ArrayList();	//保存  每一组包的 上报数据的 id
				for (int j = 0; j < 12; j++) {	//循环每一个 包中 注入的数据
					// Only the last package can stop early; every earlier package holds 12
					// records.
					if (12*i + j >= reportCount){	//如果 当循环到最后一条数据的时当前空(最后一个) 包不足12条数组
						break;
					}
					
					num++;	//数量+1
					// Record keys restart at record0 in every package, because j counts within the
					// package.
					sb.append("record" + j + "=");	//第`j`个数据
					TencentUnipaySMSDataReport reportData = (TencentUnipaySMSDataReport) reports.get(12*i + j);	//得到 要上报数据
					
					datas.add(reportData.sequenceId);	//保存 上报数据的ID
					
					sb.append("3=" + reportData.userId);
					sb.append("|7=" + 0);
					sb.append("|8=" + SMSREPORTTYPE);
					sb.append("|17=" + reportData.operator);
					sb.append("|21=" + reportData.iformat);
					sb.append("|24=" + reportData.offerId);		//应用ID
					sb.append("|26=" + reportData.channelId);	//游戏的渠道号
					sb.append("|20=" + reportData.gamesId);		//游戏ID
					sb.append("|28=" + reportData.amount);	
					sb.append("|29=" + reportData.goodsId);		//计费点
					sb.append("|31=" + reportData.devType);		// 支付的类型
					sb.append("|33=" + reportData.point);		//点数
					sb.append("|36=" + TencentUnipayDataInterface.singleton().getVersion());	//SDK的版本号
					sb.append("|38=" + reportData.times);		//短信条数
					sb.append("|45=" + reportData.money);		//钱
					sb.append("|46=" + reportData.extra);	//透传的扩展内容
					sb.append("|54=" + reportData.unicomGameBase);
					sb.append("|55=" + reportData.mobileGameBase);
					sb.append("|56=" + reportData.billingIndex);
					
					sb.append("&");
				}
				
				// Drops the & left after the last record; sb is never empty here, because each
				// package holds at least one record.
				if (sb.length() > 0) {	//如果 有加入上报数据
					sb.deleteCharAt(sb.length() - 1);	//去除  & 符号
				}
				
				StringBuffer data = new StringBuffer();
				// Example: a package of 1 record becomes num=1&record0=3=...|56=...
				data.append("num=").append(num).append("&");	//数据的数量
				data.append(sb.toString());	//上报数据
				records.add(data.toString());	//保存 上报的数据字符串
				sb.setLength(0);
				
				reportBatches.put(String.valueOf(i), datas);	//i 是包的下标，datas 是当前包中所有上报数据的 id
			}
			
			return packageCnt;
		}
			
		return 0;
	}
	
	public void init()	
	{
		loadSMSDataReport();
		// Uploads at startup only when the file supplied records and the device reports a network.
		if(hasUnsentData && TencentUnipayTools.IsNetworkAvailable(context))
		{
			TencentUnipayLog.i("TencentUnipay", "TencentUnipaySMSDataReport init has unsent data");
			report();	//短信上报数据
		}
	}
	
	public void insertData(String reportType, TencentUnipaySMSDataReport report) 	//保存短信上报数据到 内存
	{
		// Duplicates are found by a linear scan on sequenceId, so report.sequenceId must not be
		// null.
		boolean same = false;
		for (int i = 0; i < reports.size(); i++) {
			TencentUnipaySMSDataReport temp = ((TencentUnipaySMSDataReport) reports.get(i));
			
			//如果 要保存的数据 已经存在（根据 sequenceId 判断）
			if (report.sequenceId.equals(temp.sequenceId)) {
				same = true;
				break;
			}
		}
		
		if(!same){	//如果 要保存的数据 不存在
			reports.add(report);	//保存 短信的上报数据
		}
	}
	
	public void loadSMSDataReport() 	//读取文件中的短信上报数据，并存放到内存
	{
		// Reset here so the flag reflects only this load.
		hasUnsentData = false;
		try {
			// This is the file that saveSMSDataReportToFile writes with openFileOutput, which
			// lives under getFilesDir; if the file is missing, the outer catch returns with
			// nothing loaded.
			FileReader fr = new FileReader(context.getFilesDir() + "/SMSDataReport");
			BufferedReader br = new BufferedReader(fr);
			
			String line;
			while((line = br.readLine()) != null){
				try {
					TencentUnipaySMSDataReport reportData = new TencentUnipaySMSDataReport();
					// Each saved line ends with "|", and split keeps empty fields (-1), so a full
					// line gives 18 fields, indexes 0 to 17, and an empty 19th.
					String[] params = line.split("\\|", -1);
					
					// Lines with fewer than 11 fields are skipped here; lines with 11 to 17 fields
					// throw at a missing index, and the inner catch drops them, as it does for a
					// bad number at 13 or 14.
					if (params.length >= 11) {
						reportData.offerId = params[0];
						reportData.gamesId = params[1];
						reportData.serviceCode = params[2];
						reportData.userId = params[3];
						reportData.channelId = params[4];
						reportData.goodsId = params[5];
						reportData.times = params[6];
						reportData.devType = params[7];
						reportData.sequenceId = params[8];
						reportData.operator = params[9];
						reportData.amount = params[10];
						reportData.point = params[11];
		
						reportData.imei = params[12];
						reportData.mobileGameBase = Integer.parseInt(params[13]);
						reportData.unicomGameBase = Integer.parseInt(params[14]);
						reportData.iformat = params[15];
						reportData.extra = params[16];
						reportData.billingIndex = params[17];
					} else {
						continue;
					}

					// Going through insertData means a line whose sequenceId is already in memory
					// is not added twice.
					insertData(SMSREPORTTYPE, reportData);
					hasUnsentData = true;
				} catch (Exception e) {
				}
			}
			br.close();
			fr.close();
		} catch (Exception e) {
		}
	}
	
	public void report() 	//短信上报数据
	{
		ArrayList data = new ArrayList();	//用于保存 短信上报数据 的字符串
		// This call also rebuilds reportBatches, which the batch observer reads when each response
		// finishes.
		int reportsCount = getReportRecord(data);	//获得 上报的数据 的包数量，并保存到 data
		for (int i = 0; i < reportsCount; i++) {
			String strdata = (String)data.get(i);	//当前下标下的数据
			if(strdata .equals("")){	//如果 下标下的数据为 空
				break;
			}
			
			TencentUnipayDataReportReq request = new TencentUnipayDataReportReq();
			
			// Each package gets its own keyword with its index appended, and the first argument to
			// startService is the same index string used as its reportBatches key.
			String keyword = "DataReportOneRecord" + i;	//当前上报的标识，DataReportOneRecord + 下标
			request.setHttpAns(new TencentUnipayDataReportAns(TencentUnipayHttpHandle.getInstance(), new TencentUnipayBatchRemoveObserver(this), TencentUnipayNetworkManager.getInstance().httpReqMap, keyword));
 			request.startService(String.valueOf(i), strdata);	//短信上报数据
		}
	}

	public void reportOneRecord(String reportType, TencentUnipaySMSDataReport reportData) 	//上报的只有一条数据的 短信上报数据
	{
		// Inserting first keeps the record queued if there is no network or the request fails, so
		// a later report or save still has it.
		insertData(reportType, reportData);

		if (TencentUnipayTools.IsNetworkAvailable(context)) {
			
			StringBuffer sb = new StringBuffer();
			
			// Uses the same field layout as a batch record, plus field 22 for imei.
			sb.append("num=1");	//只有一条数据
			sb.append("&record0=");	// record0. 因为只有 0
			sb.append("3=" + reportData.userId);
			sb.append("|7=" + 0);
			sb.append("|8=" + reportType);
			sb.append("|17=" + reportData.operator);
			sb.append("|21=" + reportData.iformat);
			sb.append("|22=" + reportData.imei);
			sb.append("|24=" + reportData.offerId);
			sb.append("|26=" + reportData.channelId);
			sb.append("|20=" + reportData.gamesId);
			sb.append("|28=" + reportData.amount);
			sb.append("|29=" + reportData.goodsId);
			sb.append("|31=" + reportData.devType);
			sb.append("|33=" + reportData.point);
			sb.append("|36=" + TencentUnipayDataInterface.singleton().getVersion());
			sb.append("|38=" + reportData.times);
			sb.append("|45=" + reportData.money);
			sb.append("|46=" + reportData.extra);
			sb.append("|54=" + reportData.unicomGameBase);
			sb.append("|55=" + reportData.mobileGameBase);
			sb.append("|56=" + reportData.billingIndex);

			
			TencentUnipayDataReportReq request = new TencentUnipayDataReportReq();
			String keyword = "DataReportOneRecord";
			request.setHttpAns(new TencentUnipayDataReportAns(TencentUnipayHttpHandle.getInstance(), new TencentUnipayRecordRemoveObserver(this), TencentUnipayNetworkManager.getInstance().httpReqMap, keyword));
 			request.startService(reportData.sequenceId, sb.toString());	//上报一条短信上报数据
		}

	}

	public void saveSMSDataReportToFile()	//保存短信上报数据到文件
	{
		try {
			// The file is deleted and rewritten from reports, so records acknowledged since the
			// last load drop out of it.
			context.deleteFile("SMSDataReport");
			FileOutputStream fo = context.openFileOutput("SMSDataReport", Context.MODE_PRIVATE);
			for (int i = 0; i < reports.size(); i++) {
				TencentUnipaySMSDataReport reportData = (TencentUnipaySMSDataReport)reports.get(i);
				// The field order must match the indexes read in loadSMSDataReport; money is not
				// written, so it is not restored on load.
				String smsDataReport = reportData.offerId + "|" + reportData.gamesId + "|" + 
						reportData.serviceCode + "|" + reportData.userId + "|" +
						reportData.channelId + "|" + reportData.goodsId + "|" +
						reportData.times + "|" + reportData.devType + "|" +
						reportData.sequenceId + "|" + reportData.operator + "|" +
						reportData.amount + "|" + reportData.point + "|" +reportData.imei+ "|" + reportData.mobileGameBase + "|" +
						reportData.unicomGameBase + "|" + reportData.iformat  + "|" +reportData.extra + "|" + reportData.billingIndex + "|" +
						"\n";
				fo.write(smsDataReport.getBytes());
			}

			fo.flush();
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
