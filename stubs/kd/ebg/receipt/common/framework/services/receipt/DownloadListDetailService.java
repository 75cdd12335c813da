/*
 * Stands in for the platform's service of download list rows, kept in memory.
 */
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {

    private final List<DownloadListDetail> rows = new ArrayList<>();

    public synchronized void save(DownloadListDetail row) {
        rows.add(row);
    }

    public synchronized List<DownloadListDetail> selectByRefId(long refId) {
        return rows.stream().filter(row -> row.getRefId() == refId).collect(Collectors.toList());
    }
}
