package com.renritor.db.bigquery.model;

import static com.renritor.db.bigquery.model.TestHost.MONITOR;
import static com.renritor.db.bigquery.model.TestHost.open;
import static com.renritor.db.bigquery.model.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;

class MLModelTest {
    @TempDir
    Path dir;

    @Test
    void listsTheModelsOfADataset() throws Exception {
        GenericDataSource dataSource = open(dir);
        BQDataset sales = (BQDataset) dataSource.getCatalogs(MONITOR).get(0).getSchema(MONITOR, "sales");
        List<BQMLModel> models = List.copyOf(sales.getMlModels(MONITOR));
        assertEquals(List.of("churn_model", "demand_forecast"), models.stream().map(BQMLModel::getName).toList());
        BQMLModel churn = models.get(0);
        assertEquals("LOGISTIC_REGRESSION", churn.getModelType());
        assertEquals("Predicts customers who stop ordering", churn.getDescription());
        assertEquals("US", churn.getDataLocation());
        assertEquals(java.sql.Timestamp.valueOf("2027-09-01 00:00:00").getTime(), churn.getExpirationTime().getTime());
        assertEquals(null, models.get(1).getExpirationTime());

        // the second call is answered from the cache
        run(dataSource, "query", "DELETE FROM sales.INFORMATION_SCHEMA.MODELS");
        assertEquals(2, sales.getMlModels(MONITOR).size());
        assertTrue(run(dataSource, "tree").contains("    model churn_model type=LOGISTIC_REGRESSION"));
    }

    @Test
    void reportsADatasetTheServerDoesNotKnow() throws Exception {
        GenericDataSource dataSource = open(dir);
        GenericCatalog project = dataSource.getCatalogs(MONITOR).get(0);
        BQDataset unknown = new BQDataset(dataSource, project, "no_such_dataset");
        DBException error = assertThrows(DBException.class, () -> unknown.getMlModels(MONITOR));
        assertEquals("Failed to load ML models: Not found: Dataset demo-project:no_such_dataset", error.getMessage());
    }
}
