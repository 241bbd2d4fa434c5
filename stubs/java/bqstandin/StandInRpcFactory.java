// Part of the BigQuery stand-in: the BigQuery API client looks up its RPC factory in META-INF/services,
// so its requests are answered from the stand-in's store and none leaves the machine.
package bqstandin;

import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.spi.BigQueryRpcFactory;
import com.google.cloud.bigquery.spi.v2.BigQueryRpc;

public class StandInRpcFactory implements BigQueryRpcFactory {
    @Override
    public BigQueryRpc create(BigQueryOptions options) {
        return new StandInRpc(options);
    }
}
