/*
 * Handles the response to a single-record report: on finish it removes the record in the manager's
 * reports whose sequenceId equals the response's sequence. On error or stop the record stays
 * queued for a later batch report or save.
 */
package com.tencent.unipay.offline.tools;

import com.tencent.unipay.offline.network.ITencentUnipayHttpAnsObserver;
import com.tencent.unipay.offline.network.TencentUnipayBaseHttpAns;
import com.tencent.unipay.offline.network.mode.TencentUnipayDataReportAns;

final class TencentUnipayRecordRemoveObserver implements ITencentUnipayHttpAnsObserver {
	private TencentUnipaySMSDataReportManager manager;

	TencentUnipayRecordRemoveObserver(TencentUnipaySMSDataReportManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onError(TencentUnipayBaseHttpAns base) {
	}

	@Override
	public final void onFinish(TencentUnipayBaseHttpAns base) {
		TencentUnipayDataReportAns ans = (TencentUnipayDataReportAns) base;
		String id = ans.sequence;
		for (int i = 0; i < manager.reports.size(); i++) {
			if (id.equals(((TencentUnipaySMSDataReport) manager.reports.get(i)).sequenceId)) {
				manager.reports.remove(i);
				// insertData keeps sequenceIds unique, so stopping at the first match leaves no
				// other copy behind.
				break;
			}
		}
	}

	@Override
	public final void onStop(TencentUnipayBaseHttpAns base) {
	}

}
