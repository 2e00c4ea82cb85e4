/*
 * Handles the response to one batched data report. On finish it uses the response's sequence as a
 * key into the manager's reportBatches, removes each record in the manager's reports whose
 * sequenceId is listed under that key, then drops the key. Error and stop do nothing, so those
 * records stay queued.
 */
package com.tencent.unipay.offline.tools;

import com.tencent.unipay.offline.network.ITencentUnipayHttpAnsObserver;
import com.tencent.unipay.offline.network.TencentUnipayBaseHttpAns;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportAns;

import java.util.ArrayList;

final class TencentUnipayBatchRemoveObserver implements ITencentUnipayHttpAnsObserver {
	private TencentUnipaySMSDataReportManager manager;

	TencentUnipayBatchRemoveObserver(TencentUnipaySMSDataReportManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onError(TencentUnipayBaseHttpAns base) {
	}

	@Override
	public final void onFinish(TencentUnipayBaseHttpAns base) {
		TencentUnipayDataReportAns ans = (TencentUnipayDataReportAns) base;
		
		String batchId = ans.sequence;
		for (int batch = 0; batch < manager.reportBatches.size(); batch++) {
			ArrayList records = (ArrayList) this.manager.reportBatches.get(batchId);
			for (int i = 0; i < records.size(); i++) {
				String id = (String) records.get(i);
				for (int j = 0; j < manager.reports.size(); j++) {
					String _id = ((TencentUnipaySMSDataReport)manager.reports.get(j)).sequenceId;
					if(id.equals(_id)){
						manager.reports.remove(j);
					}
				}
			}
		}
		
		// Dropping the key leaves reportBatches holding only packages that have not yet had a
		// finished response.
		this.manager.reportBatches.remove(batchId);
	}

	@Override
	public final void onStop(TencentUnipayBaseHttpAns base) {
	}

}
