// Part of the BigQuery stand-in: fills a driver's result set with a job's columns and rows.
package bqstandin;

import org.h2.tools.SimpleResultSet;

public final class StandInRows {
    private StandInRows() {
    }

    public static <T extends SimpleResultSet> T fill(T resultSet, BigQueryStore.Job job) {
        for (String[] column : job.columns()) {
            resultSet.addColumn(column[0], Integer.parseInt(column[1]), column[2], 0, 0);
        }
        job.rows().forEach(resultSet::addRow);
        return resultSet;
    }
}
