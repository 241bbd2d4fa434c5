/*
 * Loads the machine-learning models of one BigQuery dataset into an object cache. getAllObjects
 * serves cached models when it can; otherwise it builds a BigQuery client for the dataset's
 * project with the data source's credentials. listModels pages through the API and maps each model
 * to a BigQueryMLModel, and the result is stored with setCache.
 */
package com.renritor.db.bigquery.model;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.paging.Page;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryOptions;
import com.google.cloud.bigquery.Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;

/**
 * Cache for BigQuery ML Models within a dataset
 */
public class BigQueryMLModelCache extends BasicObjectCache<BigQueryDataset, BigQueryMLModel> {

    @NotNull
    @Override
    public Collection<BigQueryMLModel> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable BigQueryDataset dataset) throws DBException {
        // Either condition returns the cached models without calling BigQuery.
        if (isFullyCached() || monitor.isForceCacheUsage()) {
            return getCachedObjects();
        }

        // The data source must be a BigQueryDataSourcePro, since its credentials provider
        // authenticates the client.
        BigQueryDataSourcePro genericDs = (BigQueryDataSourcePro) dataset.getDataSource();
        CredentialsProvider credentialsProvider = genericDs.getCredentialsProvider();
        BigQuery bigQuery = null;

        try {
            // The project ID is the name of the dataset's parent object, and a new client is built
            // on every uncached load.
            bigQuery = BigQueryOptions.newBuilder()
                    .setProjectId(dataset.getParentObject().getName())
                    .setCredentials(credentialsProvider.getCredentials())
                    .build()
                    .getService();
        } catch (IOException e) {
            throw new DBException("Error instantiating instance bigquery client", e);
        }

        List<BigQueryMLModel> models = listModels(dataset, dataset.getName(), bigQuery);
        // The loaded list is stored before it is returned so that later calls can use the cache
        // branch.
        setCache(models);
        return models;
    }

    private List<BigQueryMLModel> listModels(@NotNull DBSObject parent, @NotNull String datasetName, @NotNull BigQuery bigQuery) throws DBException {
        List<BigQueryMLModel> models = new ArrayList<>();
        try {
            // pageSize only caps each request, because iterateAll below fetches the remaining
            // pages, so all models are returned.
            Page<Model> modelPage = bigQuery.listModels(datasetName, BigQuery.ModelListOption.pageSize(100));
            if (null == modelPage) {
                return models;
            }

            for (Model model : modelPage.iterateAll()) {
                // Timestamps are epoch milliseconds, and a missing value stays null instead of
                // becoming a date.
                Date created = model.getCreationTime() != null ? new Date(model.getCreationTime()) : null;
                Date modified = model.getLastModifiedTime() != null ? new Date(model.getLastModifiedTime()) : null;
                Date expires = model.getExpirationTime() != null ? new Date(model.getExpirationTime()) : null;

                BigQueryMLModel mlModel = new BigQueryMLModel(
                    parent,
                    model.getModelId().getModel(),
                    model.getDescription(),
                    model.getModelType(),
                    created,
                    modified,
                    expires,
                    model.getLocation()
                );
                models.add(mlModel);
            }
        } catch (Exception e) {
            throw new DBException("Failed to load ML models: " + e.getMessage(), e);
        }
        return models;
    }
}
