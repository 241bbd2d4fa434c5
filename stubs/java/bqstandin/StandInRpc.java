// Part of the BigQuery stand-in: the BigQuery API client's RPC, answering from the project's store. The
// client casts its RPC to HttpBigQueryRpc, so this extends it; of its calls, the plug-in makes
// listModels, which is answered here.
package bqstandin;

import com.google.api.services.bigquery.model.Model;
import com.google.api.services.bigquery.model.ModelReference;
import com.google.cloud.Tuple;
import com.google.cloud.bigquery.BigQueryException;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.spi.v2.BigQueryRpc;
import com.google.cloud.bigquery.spi.v2.HttpBigQueryRpc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StandInRpc extends HttpBigQueryRpc {

    public StandInRpc(BigQueryOptions options) {
        super(options);
    }

    /**
     * One page of the dataset's models: at most MAX_RESULTS of them from the offset in PAGE_TOKEN, and
     * the token of the next page, or null on the last one.
     */
    @Override
    public Tuple<String, Iterable<Model>> listModelsSkipExceptionTranslation(String projectId, String datasetId, Map<BigQueryRpc.Option, ?> options) {
        Object pageSize = options.get(BigQueryRpc.Option.MAX_RESULTS);
        Object pageToken = options.get(BigQueryRpc.Option.PAGE_TOKEN);
        int limit = pageSize == null ? Integer.MAX_VALUE : ((Number) pageSize).intValue();
        int offset = pageToken == null ? 0 : Integer.parseInt(pageToken.toString());
        try (Connection store = BigQueryStore.openExisting(projectId)) {
            if (store == null) {
                throw new BigQueryException(404, "Not found: Project " + projectId);
            }
            List<Model> models = new ArrayList<>();
            try (PreparedStatement statement = store.prepareStatement("SELECT * FROM \"" + datasetId.replace("\"", "\"\"")
                + "\".\"INFORMATION_SCHEMA.MODELS\" ORDER BY model_name LIMIT ? OFFSET ?")) {
                statement.setLong(1, limit == Integer.MAX_VALUE ? Long.MAX_VALUE : limit + 1L);
                statement.setInt(2, offset);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        models.add(new Model()
                            .setModelReference(new ModelReference().setProjectId(projectId).setDatasetId(datasetId)
                                .setModelId(resultSet.getString("model_name")))
                            .setModelType(resultSet.getString("model_type"))
                            .setDescription(resultSet.getString("description"))
                            .setCreationTime(millis(resultSet.getTimestamp("creation_time")))
                            .setLastModifiedTime(millis(resultSet.getTimestamp("last_modified_time")))
                            .setExpirationTime(millis(resultSet.getTimestamp("expiration_time")))
                            .setLocation(resultSet.getString("location")));
                    }
                }
            }
            String nextPage = null;
            if (models.size() > limit) {
                models.remove(limit);
                nextPage = String.valueOf(offset + limit);
            }
            return Tuple.of(nextPage, models);
        } catch (SQLException e) {
            // Any SQL failure here, not just a missing dataset, becomes a 404 "Not found: Dataset"
            // error, whereas the BigQuery API answers only a missing dataset with 404.
            throw new BigQueryException(404, "Not found: Dataset " + projectId + ":" + datasetId);
        }
    }

    private static Long millis(Timestamp timestamp) {
        return timestamp == null ? null : timestamp.getTime();
    }
}
